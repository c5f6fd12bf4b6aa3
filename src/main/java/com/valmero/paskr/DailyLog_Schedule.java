/*
 * Shows a daily log's schedule items in two groups, completing items and starting or ongoing
 * items, and copies the user's answers into shared lists on ConstantClass. On creation it either
 * reloads those shared lists from an earlier visit or fetches JSON on a worker thread. A
 * main-thread Handler parses that JSON into parallel per-row lists for the adapter. Completing
 * rows come first, so an ongoing index is the list position minus countCompleting. Choosing an
 * ongoing end date starts a second request for projected progress. Submit, or SAVE NOW on back,
 * turns row state into status codes and second-based timestamps and closes the screen.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyLog_Schedule extends Activity {

	TextView currentDateTextView;
	ListView listView;
	ProgressDialog progressDialog;
	/**
	 * Raw response text. The request methods write it on worker threads, and handler or
	 * handlerProgress parses it once the matching message arrives on the main thread.
	 */
	String response, progressResponse;
	/**
	 * currentPosition is the list position of the row whose date picker was last opened. The two
	 * counts size the groups and drive both getCount and the index split: with 3 completing rows,
	 * position 4 is ongoing index 1.
	 */
	int currentPosition, countCompleting, countOngoing;
	/**
	 * The schedule item id and seconds timestamp for the pending progress request. They are set
	 * just before getProgressFromServer and emptied after a reply is parsed.
	 */
	String currentProposedDate;
	String currentScheduleId;
	/**
	 * Percent label of the ongoing row being edited; it is updated when the progress reply is
	 * handled.
	 */
	TextView currentPercentTextView;
	/**
	 * Date parts passed in by the starting Intent and sent unchanged as yr, mth and dy in both
	 * request URLs.
	 */
	String daily_year, daily_month, daily_day;
	/**
	 * The six completing lists are parallel and indexed by completing position. The button lists
	 * hold "1" or "0", and the date list holds MM/dd/yyyy text or an empty string.
	 */
	ArrayList<String> arrayCompletingDescription = new ArrayList<String>();
	ArrayList<String> arrayCompletingMaterial = new ArrayList<String>();
	ArrayList<String> arrayCompletingItemId = new ArrayList<String>();
	ArrayList<String> arrayListButtonNo = new ArrayList<String>();
	ArrayList<String> arrayListButtonYes = new ArrayList<String>();
	ArrayList<String> arrayListCompletingDate = new ArrayList<String>();
	/**
	 * The ongoing lists are parallel and indexed by list position minus countCompleting. The
	 * confirm list holds "1" once confirm is tapped and goes back to "0" when the end date is
	 * edited.
	 */
	ArrayList<String> arrayOngoingDescription = new ArrayList<String>();
	ArrayList<String> arrayOngoingEndString = new ArrayList<String>();
	ArrayList<String> arrayOngoingProgress = new ArrayList<String>();
	ArrayList<String> arrayOngoingItemId = new ArrayList<String>();
	ArrayList<String> arrayOngoingOriginalDate = new ArrayList<String>();
	ArrayList<String> arrayListOngoingConfirm = new ArrayList<String>();
	/**
	 * View type ids for the adapter. COMPLETING is also the message sent to handler when the
	 * schedule request finishes.
	 */
	private static final int COMPLETING=0;
	private static final int ONGOING=1;
	/**
	 * Tomorrow's date, set in onCreate; it is the first value given to an empty completing date
	 * when that date is tapped.
	 */
	Date dateTomorrow;
	/**
	 * These start as tomorrow's parts and are overwritten with whatever each date picker reports.
	 */
	int mYear, mMonth, mDay;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_logs_schedule);

		listView = (ListView) findViewById(R.id.theList);

		Intent i = getIntent();
		daily_year = i.getStringExtra("year");
		daily_month = i.getStringExtra("month");
		daily_day = i.getStringExtra("day");

		TextView projectNameTextView = (TextView) findViewById(R.id.project_name);
		projectNameTextView.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		TextView showdateTextView = (TextView) findViewById(R.id.show_date);
		// The header date comes from ConstantClass values, not from the Intent extras, and is
		// shown in month-day-year order.
		showdateTextView.setText(ConstantClass.DAILY_LOGS_MONTH + "-"
				+ ConstantClass.DAILY_LOGS_DAY + "-"
				+ ConstantClass.DAILY_LOGS_YEAR);

		// Adding one day of year rolls over month and year ends, so the last day of a year gives
		// the first day of the next.
		final Calendar c = Calendar.getInstance();
		c.getTime();
		c.add(Calendar.DAY_OF_YEAR, 1);
		dateTomorrow = c.getTime();
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);

		Button submit = (Button) findViewById(R.id.submit_btn);
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				submitButtonPressed();
			}
		});
		// With no active network nothing is loaded and only the alert is shown, even if the shared
		// lists hold data from an earlier visit.
		if(CheckInetenetConnection()==true)
		{
			// Non-empty shared id lists mean a submit happened before, so the saved answers are
			// copied instead of refetched. The counts come from the id lists, so the other shared
			// lists must hold at least as many entries.
			if(ConstantClass.oschedule_item_id.size()+ConstantClass.cschedule_item_id.size()>0){
				arrayListCompletingDate.addAll(ConstantClass.cdatestring);
				arrayListButtonNo.addAll(ConstantClass.cbutton_no);
				arrayListButtonYes.addAll(ConstantClass.cbutton_yes);
				arrayCompletingMaterial.addAll(ConstantClass.cmaterial);
				arrayCompletingItemId.addAll(ConstantClass.cschedule_item_id);
				arrayCompletingDescription.addAll(ConstantClass.ctask_name);
				countCompleting = ConstantClass.cschedule_item_id.size();
				arrayOngoingItemId.addAll(ConstantClass.oschedule_item_id);
				arrayListOngoingConfirm.addAll(ConstantClass.oconfirmed);
				arrayOngoingEndString.addAll(ConstantClass.odatestring);
				arrayOngoingDescription.addAll(ConstantClass.otask_name);
				arrayOngoingProgress.addAll(ConstantClass.oprogress);
				arrayOngoingOriginalDate.addAll(ConstantClass.ooriginaldate);
				countOngoing = ConstantClass.oschedule_item_id.size();
				show_data();
			}
			else{
				// Nothing saved yet, so the schedule is fetched from the server.
				Name_all();
			}

		}
		else
		{
			Internet_alert();
		}
	}
	/**
	 * Rebuilds the shared ConstantClass lists from the current row state, replacing what they
	 * held, then closes the screen. Each completing row adds its fields, a status code and a
	 * seconds timestamp; each ongoing row adds its fields, a timestamp and status "4".
	 */
	public void submitButtonPressed(){
		PaskrLog.addText("DailyLog_Schedule pressed submit",getApplicationContext());
		ConstantClass.oschedule_item_id.clear();
		ConstantClass.otask_name.clear();
		ConstantClass.ostatus_code.clear();
		ConstantClass.oproposed_completion_date.clear();
		ConstantClass.oconfirmed.clear();
		ConstantClass.cschedule_item_id.clear();
		ConstantClass.ctask_name.clear();
		ConstantClass.cstatus_code.clear();
		ConstantClass.cproposed_completion_date.clear();
		ConstantClass.cbutton_yes.clear();
		ConstantClass.cbutton_no.clear();
		ConstantClass.cdatestring.clear();
		ConstantClass.cmaterial.clear();
		ConstantClass.odatestring.clear();
		ConstantClass.oprogress.clear();
		for(int j=0;j<countCompleting;j++){
			ConstantClass.cschedule_item_id.add(arrayCompletingItemId.get(j));
			ConstantClass.ctask_name.add(arrayCompletingDescription.get(j));
			ConstantClass.cbutton_no.add(arrayListButtonNo.get(j));
			ConstantClass.cbutton_yes.add(arrayListButtonYes.get(j));
			ConstantClass.cdatestring.add(arrayListCompletingDate.get(j));
			ConstantClass.cmaterial.add(arrayCompletingMaterial.get(j));
			Date unixTimeDate = null;
			// An empty date becomes an empty timestamp in the shared list. A Yes tap clears the
			// date, so a Yes answer normally sends an empty timestamp.
			if(!(arrayListCompletingDate.get(j).equals(""))){
				try{
					Date date=null;
					// The date text and a fixed time are joined without a separator to match the
					// pattern below, so the instant is the last second of that day in UTC. For
					// example, MM/dd/yyyy text becomes MM/dd/yyyy23:59:59, and getTime()/1000
					// turns it into whole seconds.
					String dateString=arrayListCompletingDate.get(j)+"23:59:59";
					SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyyHH:mm:ss");
					formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
					date = (Date)formatter.parse(dateString);
					System.out.println("New date is: "+date);
					unixTimeDate=date;
				}catch (Exception e){
					Log.e("Crashing","Ahhhhhhh");
				}
			}
			if (unixTimeDate == null){
				ConstantClass.cproposed_completion_date.add("");
				System.out.println("Date was null");
			}
			else{
				long unixTime = (long) unixTimeDate.getTime()/1000;
				System.out.println("Unix time is: "+unixTime);
				String unixTimeString = String.valueOf(unixTime);
				ConstantClass.cproposed_completion_date.add(unixTimeString);
			}
			// Yes gives "5", No gives "4", and neither gives "3". The tap handlers and the JSON
			// loading never set both flags to "1", so each row adds one code and the list stays
			// aligned with the ids.
			if(arrayListButtonYes.get(j).equals("1")){
				ConstantClass.cstatus_code.add("5");
			}
			else if(arrayListButtonNo.get(j).equals("1")){
				ConstantClass.cstatus_code.add("4");
			}
			if(arrayListButtonYes.get(j).equals("0") && arrayListButtonNo.get(j).equals("0")){
				ConstantClass.cstatus_code.add("3");
			}
		}
		for(int j=0;j<countOngoing;j++){
			ConstantClass.oschedule_item_id.add(arrayOngoingItemId.get(j));
			ConstantClass.otask_name.add(arrayOngoingDescription.get(j));
			ConstantClass.oconfirmed.add(arrayListOngoingConfirm.get(j));	
			ConstantClass.odatestring.add(arrayOngoingEndString.get(j));
			ConstantClass.oprogress.add(arrayOngoingProgress.get(j));
			// The default is the current time and is kept if parsing fails, so each ongoing row
			// still gets a timestamp.
			Date date = new Date();
			try{
				String dateString=arrayOngoingEndString.get(j)+"23:59:59";
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyyHH:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				date = (Date)formatter.parse(dateString);
				System.out.println("New date is: "+date);
			}catch (Exception e){
				Log.e("Crashing","Ahhhhhhh");
			}

			long unixTime = (long) date.getTime()/1000;
			System.out.println("Unix time is: "+unixTime);
			String unixTimeString = String.valueOf(unixTime);
			ConstantClass.oproposed_completion_date.add(unixTimeString);		
			// Ongoing rows are reported with status "4" whatever their confirm flag holds.
			ConstantClass.ostatus_code.add("4");
		}
		finish();
	}
	/**
	 * Shows a blocking progress dialog, runs the schedule request off the main thread, then
	 * signals handler to dismiss the dialog and parse the reply. The message is sent even when the
	 * request failed, so the dialog is still dismissed.
	 */
	public void Name_all(){
		progressDialog = ProgressDialog.show(DailyLog_Schedule.this, "", "Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(COMPLETING);
			}
		}.start();
	}
	//Getting the response for schedule from server.
	public void getHttpResponse(){
		try{
			// Clearing the array before use.
			arrayCompletingDescription.clear();
			// Clearing has to happen before handler runs, because handler only appends; without it
			// a second fetch would add every row again.
			arrayCompletingMaterial.clear();
			arrayOngoingDescription.clear();
			arrayOngoingProgress.clear();
			arrayListButtonNo.clear();
			arrayListButtonYes.clear();
			arrayListCompletingDate.clear();
			arrayListOngoingConfirm.clear();
			arrayCompletingItemId.clear();
			arrayOngoingItemId.clear();
			arrayOngoingOriginalDate.clear();
			//Declared a URL object	
			PrefrenceData pref = new PrefrenceData();
			//Taking the bidid from preferences.
			String bidid=pref.getPrefrenceData(ConstantClass.PREF_BIDID,getApplicationContext());
			// The identifying values travel unencoded in the URL query string, while the login id
			// goes in the form body built by getQuery.
			String queryString = "bidid="+bidid+"&yr="+daily_year+"&mth="+daily_month+"&dy="+daily_day+"&daily_log="+ConstantClass.dailyLogVersion;
			URL url =new URL(ConstantClass.server_url + "/mobile/api/dailylogschedules/index.cfm?"+queryString);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Enabling output makes HttpURLConnection send a POST carrying the form body.
			con.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
			System.out.println("------ Calling dailylog_schedules/index.cfm -------");

			List<Pair> params = new ArrayList<Pair>(1);
			//Taking the login id.
			String login_id=pref.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,getApplicationContext());
			// URL encoding the parameters
			params.add(new Pair("gc_login_id", login_id));	
			wr.write(getQuery(params));
			wr.flush();

			StringBuffer answer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

			String line = null;
			// Lines are joined with no separator, which drops line breaks but leaves the JSON text
			// parseable.
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			wr.close();
			reader.close();
			System.out.println("Response from Schedule HttpURLConnection Send_all --- "+answer.toString());
			response=answer.toString();

		}catch(Exception e){
			// If any step throws, response is not replaced, and handler then parses whatever
			// response held before (null on the first run).
			PaskrLog.addText("DailyLog_Schedule getHTTP response exception ",getApplicationContext());
			System.out.println("+++CAUGHT++++");
		}
	}
	// Building the URL encoded form body from the parameters.
	private String getQuery(List<Pair> params) throws UnsupportedEncodingException
	{
		// Joins name=value pairs with &, each part UTF-8 URL-encoded. For example, the single pair
		// (gc_login_id, 12) gives gc_login_id=12, and a space in a value becomes +.
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Pair pair : params)
		{
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.first.toString(), "UTF-8")); 
			result.append("=");
			result.append(URLEncoder.encode(pair.second.toString(), "UTF-8")); 
		}
		System.out.println("Running getquery.....");

		System.out.println("Result is..."+result);
		return result.toString();
	}

	// Showing the schedule items in the list.
	public void show_data(){

		// A new adapter is set each time so the list reads the current counts and lists. Both
		// callers run this on the main thread.
		listView.removeAllViewsInLayout();
		ImageAdapter adapter = new ImageAdapter(this);
		listView.setAdapter(adapter);
	}
	//inner class adapter for the schedule list
	public class ImageAdapter extends BaseAdapter { 
		/**
		 * Holds the Activity as its Context for inflating rows. Row data is read straight from the
		 * Activity's lists and counts, so the adapter keeps none of its own.
		 */
		private Context mContext;
		private LayoutInflater mInflater;
		public ImageAdapter(Context c)
		{ 
			mContext = c;
		}


		public int getCount() {

			// Completing rows fill positions 0 to countCompleting-1, and ongoing rows follow them.
			return (countCompleting)+countOngoing;
		}

		public Object getItem(int position) {
			// getItem and getItemId just return the position, since row data is looked up by index
			// in the Activity's lists.
			return position;
		}

		public long getItemId(int position) {

			return position;
		}
		@Override
		public int getViewTypeCount() {
			// Two view types make the ListView recycle a row only into a position of the same
			// type, which the tag reads in getView depend on.
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			if(position<countCompleting ){
				return COMPLETING;
			}
			else
				return ONGOING;
		}
		/**
		 * Groups a completing row's child views. It is rebuilt on each call from the row's tags
		 * instead of being stored as one tag.
		 */
		class ViewHolder{
			TextView textDescription;
			TextView textCompletion;
			Button buttonNo;
			Button buttonYes;
			TextView editDate;
			TextView editCompletion;
		}
		/**
		 * Builds or reuses a row, then binds data and click listeners in a second step, because a
		 * reused row still carries the previous position's text and listeners. Child views are
		 * stored as tags keyed by their own view ids, so a reused row finds them without
		 * searching.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			View completingRow = convertView;
			ViewHolder completingHolder = null;
			TextView descriptionTextView=null, percentTextView=null, editDateTextView=null;
			Button confirmButton=null;
			if (convertView == null){
				if(getItemViewType(position)==COMPLETING){
					completingRow = LayoutInflater.from(mContext).inflate(R.layout.schedule_list_completing, null);
					completingHolder = new ViewHolder();
					completingHolder.textDescription = (TextView)completingRow.findViewById(R.id.description);
					completingHolder.editCompletion = (TextView)completingRow.findViewById(R.id.edit_completion);
					completingHolder.textCompletion = (TextView)completingRow.findViewById(R.id.completion);
					completingHolder.buttonNo = (Button)completingRow.findViewById(R.id.no_button);
					completingHolder.buttonYes = (Button)completingRow.findViewById(R.id.yes_button);
					// Both date views start hidden; the binding step below shows them only when No
					// is set.
					completingHolder.editCompletion.setVisibility(View.INVISIBLE);
					completingHolder.textCompletion.setVisibility(View.INVISIBLE);
					String waEvaluateString = arrayCompletingDescription.get(position);						
					if (arrayCompletingMaterial.get(position).equals("1")){
						String newString = waEvaluateString + " Delivered?";
						completingHolder.textDescription.setText(newString);
					}
					else
					{
						String newString = waEvaluateString + " Completed?";
						completingHolder.textDescription.setText(newString);
					}
					completingRow.setTag(R.id.description,completingHolder.textDescription);
					completingRow.setTag(R.id.edit_completion,completingHolder.editCompletion);
					completingRow.setTag(R.id.completion,completingHolder.textCompletion);
					completingRow.setTag(R.id.no_button,completingHolder.buttonNo);
					completingRow.setTag(R.id.yes_button,completingHolder.buttonYes);
				}
				else{
					completingRow = LayoutInflater.from(mContext).inflate(R.layout.schedule_list_ongoing,null);
					// Ongoing data is read at position minus countCompleting. For example, with 2
					// completing rows, position 2 reads ongoing index 0.
					String descriptionString=arrayOngoingDescription.get(position-countCompleting);
					descriptionTextView = (TextView)completingRow.findViewById(R.id.description);
					descriptionTextView.setText(descriptionString);
					percentTextView = (TextView)completingRow.findViewById(R.id.percentComplete);
					confirmButton = (Button)completingRow.findViewById(R.id.confirm_button);
					editDateTextView = (TextView)completingRow.findViewById(R.id.edit_date);
					editDateTextView.setText(arrayOngoingEndString.get(position-countCompleting));
					completingRow.setTag(R.id.description,descriptionTextView);
					completingRow.setTag(R.id.percentComplete,percentTextView);
					completingRow.setTag(R.id.edit_date,editDateTextView);
					completingRow.setTag(R.id.confirm_button,confirmButton);
				}
			}
			else{
				if(getItemViewType(position)==COMPLETING){
					completingHolder = new ViewHolder();
					completingHolder.textDescription = (TextView)completingRow.getTag(R.id.description);
					completingHolder.textCompletion = (TextView)completingRow.getTag(R.id.completion);
					completingHolder.editCompletion = (TextView)completingRow.getTag(R.id.edit_completion);
					completingHolder.buttonNo = (Button)completingRow.getTag(R.id.no_button);
					completingHolder.buttonYes = (Button)completingRow.getTag(R.id.yes_button);
				}
				else{
					descriptionTextView = (TextView)completingRow.getTag(R.id.description);
					percentTextView = (TextView)completingRow.getTag(R.id.percentComplete);
					editDateTextView = (TextView)completingRow.getTag(R.id.edit_date);
					confirmButton = (Button)completingRow.getTag(R.id.confirm_button);
				}			
			}
			if(getItemViewType(position)==COMPLETING){
				completingHolder.editCompletion.setOnClickListener(new android.view.View.OnClickListener(){ 
					public void onClick(View v) { 
						v.getId();
						TextView chooseDate =(TextView)v;
						Date dateUse = null;
						// An empty date field gets tomorrow's date before the picker opens. This
						// gives onCreateDialog a date to parse, and the row keeps that date even
						// if the picker is cancelled.
						if(chooseDate.getText().equals("")){
							dateUse = dateTomorrow;
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
							String theDateString = sdf.format(dateUse);
							chooseDate.setText(theDateString);
							arrayListCompletingDate.set(position, theDateString);
						}
						// Any date selected will automatically set arrayListCompletingDate in DatePickerDialog.
						currentDateTextView = chooseDate;
						currentPosition = position;
						// The dialog made for an earlier row is dropped, so onCreateDialog starts
						// the picker at this row's date.
						removeDialog(0);
						showDialog(0);
					}
				});
				completingHolder.buttonNo.setOnClickListener(new android.view.View.OnClickListener(){
					public void onClick(View c) { 
						c.getId();
						Button myNoButton = (Button)c;
						// Only one answer flag is "1" at a time. The answer is saved in the lists
						// at once, and the colors are changed in place instead of redrawing the
						// list.
						arrayListButtonNo.set(position, "1");
						arrayListButtonYes.set(position, "0");
						myNoButton.setBackgroundColor(Color.parseColor("#F13A30"));
						// These lookups rely on the row layout order: child 0 of the button's
						// parent holds the label and date views, child 1 is the No button and
						// child 2 is the Yes button.
						ViewGroup exclamationSet = (ViewGroup) c.getParent();
						ViewGroup completionSet = (ViewGroup) exclamationSet.getChildAt(0);
						TextView completionLabel = (TextView) completionSet.getChildAt(0);
						completionLabel.setVisibility(View.VISIBLE);
						completionLabel.setText("Est. Completion");
						TextView completionDateLabel = (TextView) completionSet.getChildAt(1);
						completionDateLabel.setVisibility(View.VISIBLE);
						// Shows the stored date, which stays empty until a date is picked.
						completionDateLabel.setText(arrayListCompletingDate.get(position));
						Button shouldBeYesButton = (Button) exclamationSet.getChildAt(2);
						shouldBeYesButton.setBackgroundColor(Color.parseColor("#CFCFCF"));
					}
				});
				completingHolder.buttonYes.setOnClickListener(new android.view.View.OnClickListener(){
					public void onClick(View c) { 
						c.getId();
						Button myYesButton = (Button)c;
						arrayListButtonNo.set(position, "0");
						arrayListButtonYes.set(position, "1");
						// A Yes answer drops any estimated completion date, so submit sends an
						// empty timestamp for this row.
						arrayListCompletingDate.set(position, "");
						myYesButton.setBackgroundColor(Color.parseColor("#1875F0"));
						ViewGroup exclamationSet = (ViewGroup) c.getParent();
						ViewGroup completionSet = (ViewGroup) exclamationSet.getChildAt(0);
						TextView completionLabel = (TextView) completionSet.getChildAt(0);
						completionLabel.setVisibility(View.INVISIBLE);
						TextView completionDateLabel = (TextView) completionSet.getChildAt(1);
						completionDateLabel.setVisibility(View.INVISIBLE);
						Button shouldBeNoButton = (Button) exclamationSet.getChildAt(1);
						shouldBeNoButton.setBackgroundColor(Color.parseColor("#CFCFCF"));
					}
				});
				String waEvaluateString = arrayCompletingDescription.get(position);
				String newString="";
				// Made final so the description tap listener can show the full question text.
				final String completeString;
				if (arrayCompletingMaterial.get(position).equals("1")){
					newString = waEvaluateString + " Delivered?";
					completingHolder.textDescription.setText(newString);
					completeString = newString;
				}
				else
				{
					newString = waEvaluateString + " Completed?";
					completingHolder.textDescription.setText(newString);
					completeString = newString;
				}
				completingHolder.textDescription.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						showAlertDialog(completeString);
					}
				});
				// Each branch sets every state, colors, visibility and text, both ways, so a
				// recycled row keeps nothing from the position it showed before.
				if((arrayListButtonNo.get(position)).equals("1")){
					completingHolder.buttonNo.setBackgroundColor(Color.parseColor("#F13A30"));
					completingHolder.textCompletion.setVisibility(View.VISIBLE);
					completingHolder.textCompletion.setText("Est. Completion");
					completingHolder.editCompletion.setVisibility(View.VISIBLE);
					completingHolder.editCompletion.setText(arrayListCompletingDate.get(position));
				}
				else{
					completingHolder.buttonNo.setBackgroundColor(Color.parseColor("#CFCFCF"));
					completingHolder.textCompletion.setVisibility(View.INVISIBLE);
					completingHolder.editCompletion.setVisibility(View.INVISIBLE);
					completingHolder.editCompletion.setText("");
				}			
				if((arrayListButtonYes.get(position)).equals("1")){
					completingHolder.buttonYes.setBackgroundColor(Color.parseColor("#1875F0"));
				}			
				else{
					completingHolder.buttonYes.setBackgroundColor(Color.parseColor("#CFCFCF"));
				}
			}
			else{
				final String theText = arrayOngoingDescription.get(position-countCompleting);
				descriptionTextView.setText(theText);
				descriptionTextView.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						showAlertDialog(theText);
					}
				});
				percentTextView.setText(arrayOngoingProgress.get(position-countCompleting));
				editDateTextView.setText(arrayOngoingEndString.get(position-countCompleting));
				editDateTextView.setOnClickListener(new android.view.View.OnClickListener(){ 
					public void onClick(View c) { 
						c.getId();
						TextView myDateEdit = (TextView)c;
						currentDateTextView = myDateEdit;
						currentPosition = position;
						// As in the completing row, child 3 of the parent is taken as the percent
						// label and child 4 as the confirm button.
						ViewGroup waDateSet = (ViewGroup) c.getParent();
						currentPercentTextView = (TextView) waDateSet.getChildAt(3);
						// Editing the end date withdraws confirmation until confirm is tapped
						// again.
						arrayListOngoingConfirm.set(position-countCompleting, "0");
						Button hiddenConfirmButton = (Button) waDateSet.getChildAt(4);
						hiddenConfirmButton.setBackgroundColor(Color.parseColor("#CFCFCF"));
						// Dropping the cached dialog 1 makes onCreateDialog build a new picker set
						// to this row's date.
						removeDialog(1);
						showDialog(1);
					}
				});
				confirmButton.setOnClickListener(new android.view.View.OnClickListener(){ 
					public void onClick(View c) {
						Button myConfirmButton = (Button)c;
						// Confirm only sets the flag; submit later copies it into the shared list.
						arrayListOngoingConfirm.set(position-countCompleting, "1");
						myConfirmButton.setBackgroundColor(Color.parseColor("#1875F0"));
					}
				});
				if ((arrayListOngoingConfirm.get(position-countCompleting)).equals("1")){
					confirmButton.setBackgroundColor(Color.parseColor("#1875F0"));
				}
				else{
					confirmButton.setBackgroundColor(Color.parseColor("#CFCFCF"));
				}
			}

			return completingRow;       
		}
	}

	//it will return days difference from two dates.
	public static long daysBetween(Calendar startDate, Calendar endDate) {
		// Steps a copy forward one day at a time until it is no longer before endDate, so a
		// partial day counts as a whole one. An end three days and one hour later gives 4, and an
		// end at or before the start gives 0.
		Calendar date = (Calendar) startDate.clone();
		long daysBetween = 0;
		while (date.before(endDate)) {
			date.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}
	/**
	 * Builds the picker for id 0, a completing row, or id 1, an ongoing row, starting at the date
	 * stored for currentPosition; any other id yields null. showDialog caches the dialog per id,
	 * which is why the click handlers call removeDialog first.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// If the stored date is empty or cannot be parsed, the error is logged and the picker
			// is created with 0 for year, month and day.
			int bufferyear=0;
			int buffermonth=0;
			int bufferday=0;
			try{
				//Parsing in date format.
				Date  selectedDate= new SimpleDateFormat("MM/dd/yyyy").parse(arrayListCompletingDate.get(currentPosition));
				//Declaring the calendar object.
				Calendar calendar = Calendar.getInstance();
				//assigning the selected date in calendar
				calendar.setTime(selectedDate);
				bufferyear=calendar.get(Calendar.YEAR);
				buffermonth=calendar.get(Calendar.MONTH);
				bufferday=calendar.get(Calendar.DAY_OF_MONTH);
			}catch(Exception e) {
				Log.e("Error"," Parsing Date in Dialog");
			}
			return new DatePickerDialog(this, dateSetListener, bufferyear, buffermonth, bufferday);
		case 1:
			int localyear=0;
			int localmonth=0;
			int localday=0;
			try{
				//Parsing in date format.
				Date  date= new SimpleDateFormat("MM/dd/yyyy").parse((arrayOngoingEndString.get(currentPosition-countCompleting)));
				//Declaring the calendar object.
				Calendar cal = Calendar.getInstance();
				//assigning the selected date in calendar
				cal.setTime(date);
				localyear=cal.get(Calendar.YEAR);
				localmonth=cal.get(Calendar.MONTH);
				localday=cal.get(Calendar.DAY_OF_MONTH);
			}catch(Exception e) {
				Log.e("Error"," Parsing Date in Dialog");
			}
			return new DatePickerDialog(this, ongoingDateSetListener, localyear, localmonth, localday);
		default:
			return null;
		}
	}
	/**
	 * Stores the picked date as M/d/yyyy text without zero padding, adding 1 because Calendar
	 * months count from 0. For example, month index 0 and day 5 become "1/5/" followed by the
	 * year.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			currentDateTextView.setText(((mMonth+1)+"/"+mDay+"/"+mYear));
			arrayListCompletingDate.set(currentPosition, ((mMonth+1)+"/"+mDay+"/"+mYear));
		}
	};
	/**
	 * Besides saving the new end date, converts it to the last second of that day in UTC, in whole
	 * seconds, and starts the progress request for the row's schedule item.
	 */
	private DatePickerDialog.OnDateSetListener ongoingDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			currentDateTextView.setText(((mMonth+1)+"/"+mDay+"/"+mYear));
			arrayOngoingEndString.set(currentPosition-countCompleting, ((mMonth+1)+"/"+mDay+"/"+mYear));
			// Calling for progress.
			Date progressDate = null;
			try{
				//Parsing in date format.
				String currentCompletingdate = (arrayOngoingEndString.get(currentPosition-countCompleting));
				currentCompletingdate=currentCompletingdate+"23:59:59";
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyyHH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				progressDate = (Date)sdf.parse(currentCompletingdate);
			}catch(Exception e) {
				System.out.println("Error parsing date before calling getProgressFromServer");
				progressDate = null;
			}
			long unixTime = (long) progressDate.getTime()/1000;
			System.out.println("Unix time in getProgress is: "+unixTime);
			String unixTimeString = String.valueOf(unixTime);
			// The id and timestamp reach the worker thread through fields, since
			// getProgressHttpResponse takes no arguments.
			currentScheduleId = arrayOngoingItemId.get(currentPosition-countCompleting);
			currentProposedDate = unixTimeString;
			getProgressFromServer();
		}
	};
	//handler for progress
	private Handler handlerProgress = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String percentageComplete = "";
			try{
				// Reads progressProjected from the reply and writes it to the row and label saved
				// when the date was tapped. A null or malformed reply is logged and leaves the old
				// percentage shown.
				JSONObject jObj=new JSONObject(progressResponse);
				percentageComplete = jObj.getString("progressProjected");		
				arrayOngoingProgress.set(currentPosition-countCompleting, percentageComplete);
				currentPercentTextView.setText(percentageComplete);
				currentScheduleId = "";
				currentProposedDate = "";			
			}catch(Exception e){
				Log.e("Progress crash",e.toString());			
			}
		}
	};
	//handler for schedule
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismissed before parsing so the dialog closes even when the reply cannot be parsed.
			progressDialog.dismiss();
			try{
				JSONObject jObj=new JSONObject(response);
				JSONArray ongoingArray = jObj.getJSONArray("starting_or_ongoing");
				JSONArray completingArray = jObj.getJSONArray("completing");
				// The counts restart at zero and grow by one per row appended, so they match what
				// this parse adds.
				countCompleting = 0;
				countOngoing = 0;
				for(int i=0; i< completingArray.length(); i++){
					JSONObject completingObject = completingArray.getJSONObject(i);
					String name=completingObject.getString("description");
					arrayCompletingDescription.add(name);
					String waMaterial = completingObject.getString("isMaterial");
					arrayCompletingMaterial.add(waMaterial);
					String itemid = completingObject.getString("id");
					arrayCompletingItemId.add(itemid);
					// Each completing row starts unanswered with no date. A saved status code then
					// marks No ("4"), together with its saved end date, or Yes ("5").
					arrayListButtonYes.add("0");
					arrayListButtonNo.add("0");
					arrayListCompletingDate.add("");
					if(completingObject.has("statusCodeSaved")){
						System.out.println("Completing Object "+i+" has status code saved");
						if(completingObject.getString("statusCodeSaved").equals("4")){
							arrayListButtonNo.set(i, "1");
							if(completingObject.has("dateEndSaved")){
								// dateEndSaved is used as milliseconds and shifted back by the
								// zone's raw offset, which ignores daylight time, before being
								// formatted in UTC. With a raw offset of +1 hour, 3600000 is
								// subtracted.
								long dateEndSaved = (long) Long.valueOf(completingObject.getString("dateEndSaved"));
								TimeZone timeZone = TimeZone.getDefault();
								int offset = timeZone.getRawOffset();
								Date unixD = new Date(dateEndSaved - offset);
								SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
								sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
								String unixDate = sdf.format(unixD);
								arrayListCompletingDate.set(i, unixDate);
							}
						}
						if(completingObject.getString("statusCodeSaved").equals("5")){
							arrayListButtonYes.set(i, "1");
						}
					}
					countCompleting++;
				}
				for(int i=0; i< ongoingArray.length(); i++){
					JSONObject ongoingObject = ongoingArray.getJSONObject(i);
					// Check for resource
					String locked = "false";
					// A missing resource object, or a locked value that is absent, null or
					// "false", keeps the row. Any other locked value skips the item entirely, so
					// it is not counted.
					boolean isnull = false;
					try{
						JSONObject resource = ongoingObject.getJSONObject("resource");
						locked = resource.getString("locked");
						isnull = resource.isNull("locked");
					}
					catch(Exception e){
						System.out.println("No resource for ongoing number: "+i);
					}
					Log.d("locked is: ",locked);
					if((locked == null) || (locked.equals("false")) || (isnull == true)){
						String name = ongoingObject.getString("description");
						arrayOngoingDescription.add(name);
						String itemid = ongoingObject.getString("id");					
						arrayOngoingItemId.add(itemid);
						// Each kept ongoing row starts unconfirmed.
						arrayListOngoingConfirm.add("0");
						countOngoing++;
						// Projected progress is used in place of plain progress when the reply has
						// it.
						if(ongoingObject.has("progressProjected")){
							System.out.println("Has progress projected");
							String progressTemp = ongoingObject.getString("progressProjected");
							arrayOngoingProgress.add(progressTemp);
						}
						else{
							String progressTemp = ongoingObject.getString("progress");
							arrayOngoingProgress.add(progressTemp);
						}
						// A saved end date is shifted by the raw offset like the completing one,
						// but formatted in the device zone, and leaves the original date empty.
						// Otherwise dateEnd is formatted unshifted and also kept as the original
						// date.
						if(ongoingObject.has("dateEndSaved")){
							System.out.println("Starting item has date end saved");
							TimeZone timeZone = TimeZone.getDefault();
							int offset = timeZone.getRawOffset();
							long dateEndSavedLong = (long) Long.valueOf(ongoingObject.getString("dateEndSaved"));
							Date unixD = new Date(dateEndSavedLong - offset);
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
							String unixDate = sdf.format(unixD);
							arrayOngoingEndString.add(unixDate);
							arrayOngoingOriginalDate.add("");
						}
						else{
							long dateEndLong = (long) Long.valueOf(ongoingObject.getString("dateEnd"));
							Date theDate = new Date(dateEndLong);
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
							String newDate = sdf.format(theDate);
							arrayOngoingEndString.add(newDate);
							arrayOngoingOriginalDate.add(newDate);
						}
					}
				}
				System.out.println("Completing count = "+countCompleting+" ongoing count = "+countOngoing);
				// Reached only if the whole reply parsed; an exception partway leaves the appended
				// entries in the lists but sets no adapter.
				show_data();
			}catch(Exception e){
				PaskrLog.addText("DailyLog_Schedule exception while handling JSON response",getApplicationContext());	
				Log.e("Crashing","Ahhhhhh");
			}
		}
	};

	public void showAlertDialog(String alertText)
	{
		// Shows the given row text in a dialog whose only button closes it.
		AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Schedule.this).create();
		alertDialog.setMessage(alertText);
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			} }); 
		alertDialog.show();
	}
	public void getProgressFromServer(){
		// Runs the progress request off the main thread and then signals handlerProgress whether
		// or not the request succeeded, so the reply is parsed on the main thread.
		new Thread() {
			public void run() {
				getProgressHttpResponse();
				handlerProgress.sendEmptyMessage(0);
			}
		}.start();	
	}
	/**
	 * Uses the same POST pattern as getHttpResponse, adding the schedule item id and proposed
	 * completion seconds to the query. Any failure sets progressResponse to null, so the handler's
	 * parse fails and the percentage stays unchanged.
	 */
	public void getProgressHttpResponse(){
		try{
			PrefrenceData pref = new PrefrenceData();
			//Taking the bidid from preferences.
			String bidid=pref.getPrefrenceData(ConstantClass.PREF_BIDID,getApplicationContext());
			String queryString = "bidid="+bidid+"&yr="+daily_year+"&mth="+daily_month+"&dy="+daily_day+"&scheduledItemId="+currentScheduleId+"&proposedCompletionDate="+currentProposedDate+"&daily_log="+ConstantClass.dailyLogVersion;
			System.out.println(ConstantClass.server_url + "/mobile/api/dailylogstaskprogress/index.cfm?"+queryString);
			//Declared a URL object			
			URL url =new URL(ConstantClass.server_url + "/mobile/api/dailylogstaskprogress/index.cfm?"+queryString);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
			System.out.println("After outputstreamwriter");

			List<Pair> params = new ArrayList<Pair>(1);	
			//Taking the login id.
			String login_id=pref.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,getApplicationContext());
			// URL encoding the parameters					
			params.add(new Pair("gc_login_id", login_id));	
			wr.write(getQuery(params));
			wr.flush();

			StringBuffer answer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			wr.close();
			reader.close();
			System.out.println("Response from Schedule Progress from server --- "+answer.toString());
			progressResponse=answer.toString();		
			System.out.println("Progress response is: "+progressResponse);
		}catch(Exception e){
			progressResponse=null;
			System.out.println("Error in get daily log task progress: "+e.toString());
		}
	}
	public boolean CheckInetenetConnection() {
		// Treats a network that is still connecting as available; it does not check that the
		// server answers.
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			// Have Network Connection
			return true;
		} else {
			// No Network Connection
			return false;
		}
	}

	/**
	 * This is used to call the internet alert when there is no network access.
	 */
	public void Internet_alert()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Touching outside does not close the alert, and OK only closes it. Nothing is loaded
		// afterwards, so the list stays empty.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				return;
			} }); 
		alertDialog.show();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Intercepts back with a prompt. SAVE NOW runs submitButtonPressed, which copies the
		// answers and finishes. Don't Save finishes without touching the shared lists, so they
		// keep what the last submit wrote. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(DailyLog_Schedule.this);
			myAlertDialog.setMessage("You must save any new information before leaving this screen");
			myAlertDialog.setPositiveButton("SAVE NOW", new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
					submitButtonPressed();
				}
			});
			myAlertDialog.setNegativeButton("Don't Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					finish();
				}
			});
			myAlertDialog.show(); 
			return false;
		}  
		return super.onKeyDown(keyCode, event);
	}
}
