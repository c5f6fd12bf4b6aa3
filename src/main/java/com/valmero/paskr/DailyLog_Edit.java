/*
 * Runs the screen that edits one day's daily log: it downloads the log for the date in the
 * launching intent, spreads the data into static lists and fields on ConstantClass, and posts the
 * edited log back as JSON. ConstantClass.dailyLogVersion chooses between two payload shapes (2 or
 * any other value), and nearly every load, validation and send step branches on it. Schedule,
 * site-condition, present-on-site and events screens are started for a result, and on return this
 * screen refreshes its counters from ConstantClass. Each network call runs on a plain thread that
 * stores the reply in a field and then signals a Handler, which parses it on the main thread.
 * Photos follow the same path after they are picked or captured, named, rotated and compressed.
 * Loading happens in onCreate only while the static counter allmethod_Varible equals 1.
 */
package com.valmero.paskr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyLog_Edit extends Activity {



	/**
	 * Authority passed to FileProvider.getUriForFile in takePicture. It must match the authority
	 * of a provider declared in the manifest, or getUriForFile throws IllegalArgumentException.
	 */
	private static final String CAPTURE_IMAGE_FILE_PROVIDER = "com.valmero.paskr.fileprovider";
	protected static String Get_User_Id;
	TextView schedule;
	TextView purchaseOrder;
	TextView pesentsite,sitecondition,events,Photos;
	ProgressDialog progressDialog;
	ListView listView;
	/**
	 * Raw body of the last load reply. getHttpResponse and getPOHttpResponse both write this one
	 * field, and handler and POhandler each parse it in their own format (an object and an array).
	 */
	String response;
	/**
	 * Reply from the schedule request. It stays null, or keeps an older value, when that request
	 * throws, and handlerSchedule then fails to parse it.
	 */
	String responseSchedule;
	/**
	 * Shared by every reply handler. Each one overwrites them from the reply's Type, Message and
	 * Code before branching, and the alert Runnables read message when they run.
	 */
	String status,message,code;
	/**
	 * Count of events as a string, returned by the events screen under request code 3.
	 */
	String Select_eventback;
	/**
	 * Date parts taken as strings from the intent extras. The version 2 load rewrites month and
	 * day in place with a leading zero, so intents built afterwards carry the padded form.
	 */
	String daily_year,daily_month,daily_day;
	private int count;
	private int Recordcount;
	/**
	 * Reply from the save request; set to null when building or sending the save throws.
	 */
	String ResponseSendJson;
	int SCREEN_WIDTH;
	Bitmap bm;
	CheckBox submit_check;
	/**
	 * Either "1" or "0", taken from the submit check box just before each send and posted as
	 * submit_to_pm.
	 */
	String submitcheckvalue;
	/**
	 * Reply from the last photo upload in a batch only; set to null when the upload loop throws
	 * outside its per-image catch.
	 */
	String photoResponse;
	/**
	 * Size of the batch just uploaded. photoHandler adds it to the photo button count on an ok
	 * reply and then resets it to 0.
	 */
	int numberOfPhotos = 0;
	int Skipvalue=0;
	int inloop=0;
	int changeMethod = 0;
	/**
	 * Number of schedule items the server expects to be answered, computed in handlerSchedule and
	 * compared in submitValidation with the sizes of the schedule lists.
	 */
	int scheduledItemsPreCount=0;
	int purchaseOrderItemsCount=0;
	/**
	 * Target file for a camera capture. It is kept across recreation through onSaveInstanceState,
	 * because the camera result handlers read its path.
	 */
	File photoFile;
	/**
	 * Static load gate: onCreate downloads the log only while this equals 1 and then increments
	 * it. Being static, it keeps its value across new instances of this screen in the same
	 * process.
	 */
	public static int allmethod_Varible;
	/**
	 * Version 2 event texts. They are filled by the load and posted under events on save, and
	 * onCreate resets them because static values outlive any one instance.
	 */
	public static String comments_v2 = "";
	public static String tasks_v2 = "";
	/**
	 * Event texts for logs that are not version 2. They are filled by the load, counted into
	 * DAILY_LOGS_EVENTSIZE and posted back unchanged under events.
	 */
	public static String important_events = "";
	public static String tasks_working_on = "";
	public static String site_visitors_comments = "";


	/**
	 * Sets up the layout, restores the pending camera file, clears the shared ConstantClass state,
	 * starts the load when the gate allows and a network is up, and wires every button to its
	 * sub-screen or to the save path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.daily_logs_edit);

		// The camera app can run while this activity is destroyed. Without this restore, photoFile
		// would be null when the capture result arrives and getAbsolutePath would throw.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}

		// The static version 2 texts are cleared on every creation, so text from an earlier log
		// cannot be sent with this one even when the load is skipped.
		tasks_v2 = "";
		comments_v2 = "";

		// Clears any image paths still pending from an earlier pick or capture.
		listImages.clear();

		// Extras arrive as strings; a missing extra gives null, which would appear as "null" in
		// the date label and request strings.
		daily_year = getIntent().getStringExtra("year");
		daily_month = getIntent().getStringExtra("month");
		daily_day = getIntent().getStringExtra("day");

		Button submit_button = (Button) findViewById(R.id.submit_btn);

		TextView text_projectname = (TextView) findViewById(R.id.project_name);
		text_projectname.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		submit_check =(CheckBox) findViewById(R.id.submit_check);

		TextView datetext = (TextView) findViewById(R.id.show_date);
		// Shows the date as month-day-year from the raw extras, before the version 2 load
		// zero-pads month and day.
		datetext.setText(daily_month+"-"+daily_day+"-"+daily_year);

		sitecondition = (TextView) findViewById(R.id.site_conditions_btn);


		pesentsite = (TextView) findViewById(R.id.present_btn);



		events = (TextView) findViewById(R.id.events_btn);



		Photos = (TextView) findViewById(R.id.add_photos_btn);


		schedule = (TextView) findViewById(R.id.schedule_btn);


		System.out.println("oncreate===>>>>>>>>>>" + ConstantClass.photo_file_p.size());

			// These holders and the version 2 log identifiers are reset on every creation, even
			// when the load is skipped. Until a version 2 load succeeds, dailyLogID is "" for
			// uploads and saves.
			ConstantClass.arraySavedEquipment.clear();
			ConstantClass.hashSiteConditions.clear();

			ConstantClass.dailyLogID = "";
			ConstantClass.dailyLogBidID = "";
			ConstantClass.dailyLogDate = "";

		// True on the first creation after the counter was last set to 1. Later creations, such as
		// after rotation, skip the whole download and clearing block.
		if(allmethod_Varible==1){

			// The load code appends to these lists, and many of them are read in parallel by
			// index, so all must start empty together. Clearing only some would leave rows whose
			// fields come from different records.
			if(CheckInetenetConnection()){

					// Clear everything out when the connection is good
					ConstantClass.arraySavedEmployees.clear();
					ConstantClass.arraySavedEquipment.clear();
					ConstantClass.arraySavedContractors.clear();
					ConstantClass.arraySavedOthers.clear();

					ConstantClass.dlog_s_id.clear();
					ConstantClass.subcontractor_id.clear();
					ConstantClass.man_hours.clear();
					ConstantClass.number_of_people.clear();
					ConstantClass.company_name.clear();
					ConstantClass.sub_name.clear();
					ConstantClass.sub_actiontype.clear();

					ConstantClass.number_of_employees.clear();
					ConstantClass.contact_name.clear();
					ConstantClass.company_nameo.clear();
					ConstantClass.dlog_o_id.clear();
					ConstantClass.dlog_o_actiontype.clear();

					ConstantClass.material_on_site.clear();
					ConstantClass.material_id.clear();
					ConstantClass.material_name.clear();

					ConstantClass.emp_name.clear();
					ConstantClass.dlog_e_id.clear();
					ConstantClass.employee_id.clear();
					ConstantClass.employee_actiontype.clear();

					ConstantClass.vistor.clear();

					ConstantClass.bid_id_p.clear();
					ConstantClass.daily_log_id_p.clear();
					ConstantClass.photo_file_p.clear();
					ConstantClass.photo_thedate.clear();
					ConstantClass.photo_dphot_id.clear();
					ConstantClass.photo_actiontype.clear();
					ConstantClass.sub_estimated_date.clear();
					ConstantClass.sub_confirmed.clear();
					ConstantClass.sub_item_id.clear();
					ConstantClass.sub_task_name.clear();
					ConstantClass.sub_dlog_s_id.clear();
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

					ConstantClass.oschedule_item_id.clear();
					ConstantClass.otask_name.clear();
					ConstantClass.ostatus_code.clear();
					ConstantClass.oproposed_completion_date.clear();
					ConstantClass.oconfirmed.clear();

					ConstantClass.cschedule_item_id.clear();
					ConstantClass.ctask_name.clear();
					ConstantClass.cstatus_code.clear();
					ConstantClass.cproposed_completion_date.clear();
					ConstantClass.cbutton_no.clear();
					ConstantClass.cbutton_yes.clear();
					ConstantClass.cdatestring.clear();
					ConstantClass.cmaterial.clear();

					ConstantClass.odatestring.clear();
					ConstantClass.oprogress.clear();
					ConstantClass.ooriginaldate.clear();

					// The two calls start independent threads with their own handlers, so the log
					// and the schedule count can finish in either order.
					Name_all();
					countScheduleItems();

			}else{

				// Without a network the lists keep whatever they held before, apart from the
				// holders cleared above, and nothing is downloaded.
				Internet_alert();

			}




		}

		// Counted after every creation, so the gate above is closed until something sets it back
		// to 1.
		allmethod_Varible++;


		// Saving with the check box ticked sends "1". Only logs that are not version 2 pass
		// through submitValidation first. Unticked saves send "0" and skip validation in both
		// versions.
		submit_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PaskrLog.addText("DailyLog_Edit pressed submit", getApplicationContext());
				if(submit_check.isChecked()){

					submitcheckvalue="1";

					// Version 2 logs skip submitValidation even when submitted, because that
					// method checks the lists filled by the other version's load.
					if(ConstantClass.dailyLogVersion == 2) {
						Send_all();
					}else {
						submitValidation();
					}

				} else {


					submitcheckvalue="0";
					Send_all();





				}
			}
		});


		// Request code 5. The sub-screen gets the same date extras, which are padded if the
		// version 2 load has already run.
		schedule.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PaskrLog.addText("DailyLog_Edit pressed Schedule", getApplicationContext());
				Intent intent_sche = new Intent(arg0.getContext(),DailyLog_Schedule.class);

				intent_sche.putExtra("year", daily_year);
				intent_sche.putExtra("month", daily_month);
				intent_sche.putExtra("day", daily_day);


				startActivityForResult(intent_sche, 5);



			}
		});

		// Both versions use request code 1 and pass the date. Only the target screen differs.
		sitecondition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PaskrLog.addText("DailyLog_Edit pressed site condition", getApplicationContext());
				if (ConstantClass.dailyLogVersion == 2) {
					Intent intent_site = new Intent(arg0.getContext(), DailyLog_SiteVersionTwo.class);

					intent_site.putExtra("year", daily_year);
					intent_site.putExtra("month", daily_month);
					intent_site.putExtra("day", daily_day);

					startActivityForResult(intent_site, 1);

				}else{

					Intent intent_site = new Intent(arg0.getContext(), DailyLog_SiteCondition.class);

					intent_site.putExtra("year", daily_year);
					intent_site.putExtra("month", daily_month);
					intent_site.putExtra("day", daily_day);

					startActivityForResult(intent_site, 1);
				}
			}
		});

		// Request code 2. On return, onActivityResult recomputes the present count only for
		// version 2, the only version that fills the four saved-object lists.
		pesentsite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PaskrLog.addText("DailyLog_Edit pressed present on site", getApplicationContext());
				if (ConstantClass.dailyLogVersion == 2) {
					Intent intent = new Intent(arg0.getContext(), DailyLog_PresentSiteV2.class);
					startActivityForResult(intent, 2);
				}else {
					Intent intent_presentsite = new Intent(arg0.getContext(), DailyLog_PresentSite.class);
					startActivityForResult(intent_presentsite, 2);

				}


			}
		});

		// Request code 3 for both versions; onActivityResult reads back Select_eventback for this
		// code.
		events.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PaskrLog.addText("DailyLog_Edit pressed events", getApplicationContext());
				if(ConstantClass.dailyLogVersion == 2) {
					Intent intent_event = new Intent(arg0.getContext(), DailyLog_EventsVersionTwo.class);
					startActivityForResult(intent_event, 3);
				}else{
					Intent intent_event = new Intent(arg0.getContext(), DailyLog_Events.class);
					startActivityForResult(intent_event, 3);
				}
			}
		});


		// Opens the photo menu; uploading, capture and viewing all start from there.
		Photos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displayViewAddPhotoOptions();
			}

		});


	}
	/**
	 * Stores the capture target path so onCreate can rebuild photoFile if the activity is
	 * recreated while the camera is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
	}

	/**
	 * Returns true only when an active network is reported as connected or connecting.
	 * getActiveNetworkInfo returns null when there is no default network, which counts as offline.
	 */
	public boolean CheckInetenetConnection(){
		ConnectivityManager conMgr  = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnectedOrConnecting())
		{
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Offline notice; the OK button has an empty handler, so tapping it only closes the dialog.
	 */
	public void Internet_alert(){
		AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.show();

	}
	/**
	 * Shows a blocking progress dialog and fetches the log on a background thread. The thread
	 * calls handler.sendEmptyMessage only after getHttpResponse returns, successful or not, so the
	 * handler always dismisses the dialog.
	 */
	public void Name_all(){

		progressDialog = ProgressDialog.show(DailyLog_Edit.this, "",
				"Please wait...");


		new Thread() {
			public void run() {

				getHttpResponse();
				handler.sendEmptyMessage(0);
			}




		}.start();
	}




	/**
	 * Posts the user id, bid id, date and log version as a form body and keeps the concatenated
	 * reply lines in response. Any failure is only printed, so response keeps its earlier value
	 * (null on first use).
	 */
	public void getHttpResponse(){
		try {

			URL url = new URL(ConstantClass.DailyLogAllData_url);
			URLConnection urlConn = url.openConnection();

			// For an HTTP URL, enabling output turns the request into a POST that carries the form
			// string written below.
			urlConn.setDoOutput(true);

			OutputStreamWriter out = new OutputStreamWriter(urlConn.getOutputStream());
			PrefrenceData dataglobal = new PrefrenceData();
			// User and bid identifiers come from stored preferences, read through PrefrenceData
			// with the application context.
			String preuserid = dataglobal.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, this.getApplicationContext());
			String bid_id = dataglobal.getPrefrenceData(ConstantClass.PREF_BIDID, this.getApplicationContext());

			Log.e("Daily log", "version " + ConstantClass.dailyLogVersion);

			String data = "";

			// Version 2 requests need two-digit month and day: for example month "3" and day "7"
			// become "03" and "07", while "12" is left as is. Both branches then build the same
			// field list.
			if(ConstantClass.dailyLogVersion == 2) {

				if (daily_month.length() == 1) {
					daily_month = "0" + daily_month;
				}

				if (daily_day.length() == 1) {
					daily_day = "0" + daily_day;
				}

				data = "gc_login_id=" + preuserid + "&bidid=" + bid_id + "&yr=" + daily_year + "&mth=" + daily_month + "&dy=" + daily_day + "&daily_log=" + ConstantClass.dailyLogVersion;
			}else{
				data = "gc_login_id=" + preuserid + "&bidid=" + bid_id + "&yr=" + daily_year + "&mth=" + daily_month + "&dy=" + daily_day + "&daily_log=" + ConstantClass.dailyLogVersion;
			}


			out.write(data);
			out.flush();
			System.out.println("Data string name all is..." + data);
			System.out.println("user id is" + preuserid + "bid id is" + bid_id);

			// Reply lines are joined without separators, which the JSON parser accepts because
			// line breaks are only whitespace.
			StringBuffer sb = new StringBuffer();
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

			String inputLine;
			while ((inputLine = in.readLine()) != null)
				sb.append(inputLine);

			out.close();
			in.close();
			System.out.println("Name all Response++" + sb.toString());
			response = sb.toString();


		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Created during field initialization on the main thread, so it runs there and can touch
	 * views. It parses response according to the log version and fills ConstantClass. Any parse
	 * failure, including a null response, ends in the "Server not found" alert.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before parsing so the dialog closes on failure as well as success.
			progressDialog.dismiss();

			try {

				JSONObject object = new JSONObject(response);

				status = object.getString("Type");

				message = object.getString("Message");
				code = object.getString("Code");
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// A failure reply shows the server's own Message text. Any Type other than
				// "Failed", "error" or "ok" falls through silently.
				if (status.equals("Failed") || status.equals("error")) {

					runOnUiThread(new Runnable() {
						public void run() {
							// Show message on UI thread
							AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							alertDialog.show();
						}
					});

				} else if (status.equals("ok")) {

					// Version 2 reply: Payload.dailylog holds site_conditions, events,
					// present_on_site with four arrays, and photos.
					if(ConstantClass.dailyLogVersion == 2) {

						JSONObject payload = object.getJSONObject("Payload");

						JSONObject dailyLog = payload.getJSONObject("dailylog");

						JSONObject site_conditions = dailyLog.getJSONObject("site_conditions");
						// These identifiers are posted back by the version 2 save and used by
						// photo uploads; a missing key throws and aborts the whole load.
						ConstantClass.dailyLogID = dailyLog.getString("daily_log_id");
						ConstantClass.dailyLogBidID = dailyLog.getString("bid_id");
						ConstantClass.dailyLogDate = dailyLog.getString("log_date");

						JSONObject events = dailyLog.getJSONObject("events");
						tasks_v2 = events.getString("tasks_working_on");
						comments_v2 = events.getString("comments_events_changes");

						HashMap<String, String> hashSC = new HashMap<String, String>();
						String gotSiteConditions = site_conditions.getString("site_conditions");
						// Android's org.json getString returns the text "null" for a JSON null, so
						// these two fields are turned into empty strings. The other condition
						// fields keep "null" as text.
						if(gotSiteConditions.equals("null")){gotSiteConditions = "";};
						String gotRainfallAmt = site_conditions.getString("rainfall_amount");
						if(gotRainfallAmt.equals("null")){gotRainfallAmt = "";};
						hashSC.put("site_conditions", gotSiteConditions);
						hashSC.put("rainfall_amount", gotRainfallAmt);
						hashSC.put("weather_day", site_conditions.getString("weather_day"));
						hashSC.put("temperature_1", site_conditions.getString("temperature_1"));
						hashSC.put("temperature_2", site_conditions.getString("temperature_2"));
						hashSC.put("temperature_3", site_conditions.getString("temperature_3"));
						hashSC.put("temperature_4", site_conditions.getString("temperature_4"));
						hashSC.put("visibility_1", site_conditions.getString("visibility_1"));
						hashSC.put("visibility_2", site_conditions.getString("visibility_2"));
						hashSC.put("visibility_3", site_conditions.getString("visibility_3"));
						hashSC.put("visibility_4", site_conditions.getString("visibility_4"));
						hashSC.put("humidity_1", site_conditions.getString("humidity_1"));
						hashSC.put("humidity_2", site_conditions.getString("humidity_2"));
						hashSC.put("humidity_3", site_conditions.getString("humidity_3"));
						hashSC.put("humidity_4", site_conditions.getString("humidity_4"));
						hashSC.put("wind_chill_1", site_conditions.getString("wind_chill_1"));
						hashSC.put("wind_chill_2", site_conditions.getString("wind_chill_2"));
						hashSC.put("wind_chill_3", site_conditions.getString("wind_chill_3"));
						hashSC.put("wind_chill_4", site_conditions.getString("wind_chill_4"));
						hashSC.put("pressure_1", site_conditions.getString("pressure_1"));
						hashSC.put("pressure_2", site_conditions.getString("pressure_2"));
						hashSC.put("pressure_3", site_conditions.getString("pressure_3"));
						hashSC.put("pressure_4", site_conditions.getString("pressure_4"));
						hashSC.put("wind_speed_1", site_conditions.getString("wind_speed_1"));
						hashSC.put("wind_speed_2", site_conditions.getString("wind_speed_2"));
						hashSC.put("wind_speed_3", site_conditions.getString("wind_speed_3"));
						hashSC.put("wind_speed_4", site_conditions.getString("wind_speed_4"));
						hashSC.put("conditions_1", site_conditions.getString("conditions_1"));
						hashSC.put("conditions_2", site_conditions.getString("conditions_2"));
						hashSC.put("conditions_3", site_conditions.getString("conditions_3"));
						hashSC.put("conditions_4", site_conditions.getString("conditions_4"));
						// Replaces the shared map reference instead of filling the one cleared in
						// onCreate, so anything that kept the old map sees none of this data.
						ConstantClass.hashSiteConditions = hashSC;

						JSONObject present_on_site = dailyLog.getJSONObject("present_on_site");

						// Each array fills a typed list on ConstantClass that is cleared first.
						// Downloaded rows get the action type "new", and the save posts that
						// action type back for each row.
						JSONArray others = present_on_site.getJSONArray("others");
						ConstantClass.arraySavedOthers.clear();
						for (int i = 0; i < others.length(); i++) {
							JSONObject element = others.getJSONObject(i);
							String contactID = element.getString("company_id");
							String companyName = element.getString("company_name");
							String contactName = element.getString("contact_id");
							String contactAt = element.getString("contact_name");
							String number = element.getString("number_of_employees");
							String other_id = element.getString("dlog_o_id");

							// Others takes contact id, company name, the contact_id value, contact
							// name, employee count, dlog_o_id and action type, in the order read
							// above.
							Others other = new Others(contactID, companyName, contactName, contactAt, number, other_id, "new");

							ConstantClass.arraySavedOthers.add(other);

						}

						ConstantClass.arraySavedContractors.clear();

						JSONArray subcontractors = present_on_site.getJSONArray("subcontractors");

						for (int i = 0; i < subcontractors.length(); i++) {
							JSONObject element = subcontractors.getJSONObject(i);
							String s_id = element.getString("dlog_s_id");
							String contractorID = element.getString("subcontractor_id");
							String hours = element.getString("man_hours");
							String people = element.getString("number_of_people");
							String task = element.getString("task_name");
							String companyName = element.getString("company_name");
							String sName = element.getString("sub_name");

							// The constructor order differs from the read order: name, people,
							// task, hours, contractor id, company name, action type, dlog_s_id.
							Contractor contractor = new Contractor(sName, people, task, hours, contractorID, companyName, "new", s_id);

							ConstantClass.arraySavedContractors.add(contractor);

						}

						ConstantClass.arraySavedEquipment.clear();

						JSONArray equipment = present_on_site.getJSONArray("equipment");

						for (int i = 0; i < equipment.length(); i++) {
							JSONObject element = equipment.getJSONObject(i);
							String owner = element.getString("vendor_owner");
							String description = element.getString("description");
							String company_id = element.getString("company_id");
							String equipment_id = element.getString("dlog_eq_id");
							String return_on = element.getString("return_on");

							// Equipment takes description, owner, return date, company id, action
							// type and dlog_eq_id.
							Equipment equip = new Equipment(description, owner, return_on, company_id, "new", equipment_id);

							ConstantClass.arraySavedEquipment.add(equip);

						}

						ConstantClass.arraySavedEmployees.clear();

						JSONArray employees = present_on_site.getJSONArray("employees");

						for (int i = 0; i < employees.length(); i++) {
							JSONObject element = employees.getJSONObject(i);
							String empName = element.getString("employee_name");
							String empId = element.getString("dlog_e_id");
							String jobType = element.getString("job_type_code_id");
							String hours = element.getString("hours");
							String employeeID = element.getString("employee_id");
							String divisionID = element.getString("division_id");
							String taskName = element.getString("task_name");
							// An empty division id is stored as "0", so the save never posts an
							// empty division_id for these rows.
							if(divisionID.equals("") || divisionID.isEmpty()){
								divisionID = "0";
							}
							Employee employee = new Employee(empName, hours, taskName, employeeID, divisionID, jobType, "new", empId);

							ConstantClass.arraySavedEmployees.add(employee);

						}

						// Photos are appended; the lists were cleared in onCreate before the load,
						// so they hold only this log's photos. Every downloaded photo is marked
						// "none".
						JSONArray photos = dailyLog.getJSONArray("photos");

						for (int i = 0; i < photos.length(); i++) {
							JSONObject element = photos.getJSONObject(i);
							ConstantClass.photo_file_p.add(element.getString("photo_file"));
							ConstantClass.photo_thedate.add(element.getString("picthedate"));
							ConstantClass.photo_dphot_id.add(element.getString("dphot_id"));
							ConstantClass.photo_actiontype.add("none");
						}

						// The photo count is shown with a trailing space; updatePhotoButtonText
						// depends on that one extra character.
						Photos.setText(ConstantClass.photo_file_p.size() + " ");

						// Sets the present-on-site label from the freshly filled lists.
						updatePresentOnSiteNumber();

					}else {

						// Reply for the other version: Payload holds recordcount and a dailylog
						// object, whose fields are copied into ConstantClass statics.
						JSONObject obj = object.getJSONObject("Payload");

						System.out.println("Daily log info received +++ " + object.toString());

						// A missing or non-numeric recordcount throws here and lands in the catch
						// that shows the server alert.
						Recordcount = Integer.parseInt(obj.getString("recordcount"));

						System.out.println("Record count++" + Recordcount);

						JSONObject element = obj.getJSONObject("dailylog");

						// Approval and submission metadata are kept only to be posted back
						// unchanged by the save.
						ConstantClass.get_approval_date = element.getString("approval_date");
						ConstantClass.get_submitted_by = element.getString("submitted_by");
						ConstantClass.get_approver_name = element.getString("approver_name");
						ConstantClass.get_bid_id = element.getString("bid_id");
						ConstantClass.get_completed_by = element.getString("completed_by");
						ConstantClass.get_daily_log_id = element.getString("daily_log_id");
						ConstantClass.get_approved = element.getString("approved");
						ConstantClass.get_approver_id = element.getString("approver_id");
						ConstantClass.get_thedate = element.getString("thedate");

						ConstantClass.DAILY_LOGS_ID = ConstantClass.get_daily_log_id;

						JSONObject site_conditions = element.getJSONObject("site_conditions");

						// The four temperatures go into DAILY_LOGS_7AM, 10AM, 2PM and 4PM. On
						// save, an empty value is sent as "0".
						String temp_7 = site_conditions.getString("temp_7");
						String temp_4 = site_conditions.getString("temp_4");
						String temp_10 = site_conditions.getString("temp_10");
						String temp_2 = site_conditions.getString("temp_2");
						String weather = site_conditions.getString("weather");
						String site_condition = site_conditions.getString("site_condition");
						String precipitation = site_conditions.getString("precipitation");
						ConstantClass.DAILY_LOGS_7AM = temp_7;
						ConstantClass.DAILY_LOGS_10AM = temp_10;
						ConstantClass.DAILY_LOGS_2PM = temp_2;
						ConstantClass.DAILY_LOGS_4PM = temp_4;
						ConstantClass.DAILY_LOGS_WEATHERCONDITION = weather;
						ConstantClass.DAILY_LOGS_SELECT_SITECONDITION = site_condition;
						ConstantClass.DAILY_LOGS_PRECIPITATION = precipitation;

						JSONArray array_materials = site_conditions.getJSONArray("materials");

						// Three parallel lists, one entry per material, which the save later reads
						// by a shared index.
						for (int i1 = 0; i1 < array_materials.length(); i1++) {
							JSONObject element_materials = array_materials.getJSONObject(i1);


							ConstantClass.material_on_site.add(element_materials.getString("material_on_site"));
							ConstantClass.material_id.add(element_materials.getString("material_id"));
							ConstantClass.material_name.add(element_materials.getString("material_name"));

						}

						JSONObject present_onsite = element.getJSONObject("present_on_site");


						JSONArray array_subcontractors = present_onsite.getJSONArray("subcontractors");

						// Six parallel subcontractor lists plus an action type of "updated" for
						// every downloaded row.
						for (int i1 = 0; i1 < array_subcontractors.length(); i1++) {
							JSONObject element_materials = array_subcontractors.getJSONObject(i1);


							ConstantClass.dlog_s_id.add(element_materials.getString("dlog_s_id"));
							ConstantClass.subcontractor_id.add(element_materials.getString("subcontractor_id"));
							ConstantClass.man_hours.add(element_materials.getString("man_hours"));
							ConstantClass.number_of_people.add(element_materials.getString("number_of_people"));
							ConstantClass.company_name.add(element_materials.getString("company_name"));
							ConstantClass.sub_name.add(element_materials.getString("sub_name"));
							ConstantClass.sub_actiontype.add("updated");
						}

						JSONArray array_others = present_onsite.getJSONArray("others");

						for (int i1 = 0; i1 < array_others.length(); i1++) {
							JSONObject element_others = array_others.getJSONObject(i1);

							ConstantClass.number_of_employees.add(element_others.getString("number_of_employees"));
							ConstantClass.contact_name.add(element_others.getString("contact_name"));
							ConstantClass.company_nameo.add(element_others.getString("company_name"));
							ConstantClass.dlog_o_id.add(element_others.getString("dlog_o_id"));
							ConstantClass.dlog_o_actiontype.add("updated");
						}


						// Blank visitor strings are dropped, so the visitor count and the save
						// include only non-empty names.
						JSONArray array_visitor = present_onsite.getJSONArray("visitors");

						for (int i1 = 0; i1 < array_visitor.length(); i1++) {
							if (!array_visitor.getString(i1).equals("")) {
								ConstantClass.vistor.add(array_visitor.getString(i1));
							}
						}


						// Employees fill three parallel lists and get the action type "updated";
						// the save reads them by the index of dlog_e_id.
						JSONArray array_employees = present_onsite.getJSONArray("employees");

						for (int i1 = 0; i1 < array_employees.length(); i1++) {
							JSONObject element_employees = array_employees.getJSONObject(i1);


							ConstantClass.emp_name.add(element_employees.getString("emp_name"));
							ConstantClass.dlog_e_id.add(element_employees.getString("dlog_e_id"));
							ConstantClass.employee_id.add(element_employees.getString("employee_id"));
							ConstantClass.employee_actiontype.add("updated");
						}

						JSONObject events = element.getJSONObject("events");

						site_visitors_comments = events.getString("site_visitors_comments");

						important_events = events.getString("important_events");

						tasks_working_on = events.getString("tasks_working_on");


						// Photo rows fill six parallel lists. The save iterates over
						// daily_log_id_p, which only this branch fills.
						JSONArray photos = element.getJSONArray("photos");

						for (int i1 = 0; i1 < photos.length(); i1++) {
							JSONObject element_photo_details = photos.getJSONObject(i1);


							ConstantClass.bid_id_p.add(element_photo_details.getString("bid_id"));
							ConstantClass.daily_log_id_p.add(element_photo_details.getString("daily_log_id"));
							ConstantClass.photo_file_p.add(element_photo_details.getString("photo_file"));

							ConstantClass.photo_thedate.add(element_photo_details.getString("thedate"));
							ConstantClass.photo_dphot_id.add(element_photo_details.getString("dphot_id"));
							ConstantClass.photo_actiontype.add("none");

						}

						// The counts are stored as decimal strings, for example 3 subcontractor
						// rows give "3".
						ConstantClass.DAILY_LOGS_CONSTRUCTOR = String.valueOf(ConstantClass.dlog_s_id.size());
						ConstantClass.DAILY_LOGS_OTHERS = String.valueOf(ConstantClass.dlog_o_id.size());
						ConstantClass.DAILY_LOGS_VISITORS = String.valueOf(ConstantClass.vistor.size());
						ConstantClass.DAILY_LOGS_EMPLOYEES = String.valueOf(ConstantClass.employee_id.size());

						if (!ConstantClass.DAILY_LOGS_CONSTRUCTOR.equals("")) {
							if (ConstantClass.DAILY_LOGS_CONSTRUCTOR.equals("0")) {

							} else {

							}
						}
						if (!ConstantClass.DAILY_LOGS_OTHERS.equals("")) {
							if (ConstantClass.DAILY_LOGS_OTHERS.equals("0")) {

							} else {

							}
						}
						if (!ConstantClass.DAILY_LOGS_VISITORS.equals("")) {
							if (ConstantClass.DAILY_LOGS_VISITORS.equals("0")) {

							} else {

							}
						}
						if (!ConstantClass.DAILY_LOGS_EMPLOYEES.equals("")) {
							if (ConstantClass.DAILY_LOGS_EMPLOYEES.equals("0")) {

							} else {

							}
						}
						if (!ConstantClass.DAILY_LOGS_TIMECARDS.equals("")) {
							if (ConstantClass.DAILY_LOGS_TIMECARDS.equals("0")) {

							} else {

							}
						}

						// Counts the event texts longer than one character: with comments "x",
						// events "Crane late" and tasks "", eventsize is 1.
						int eventsize = 0;
						if (site_visitors_comments.length() > 1) {
							eventsize++;
						}
						if (important_events.length() > 1) {
							eventsize++;
						}
						if (tasks_working_on.length() > 1) {
							eventsize++;
						}

						ConstantClass.DAILY_LOGS_EVENTSIZE = String.valueOf(eventsize);

						System.out.println(">>>>>>>>>>>>>>>>>lllll" + ConstantClass.photo_file_p.size());


						Photos.setText(ConstantClass.photo_file_p.size() + " ");
					}
				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);
				AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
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

	/**
	 * Runs on return from every sub-screen started here. It first shows the events button when the
	 * stored event count is positive, then handles each request code. Photo picks and captures
	 * continue into naming and upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (!ConstantClass.DAILY_LOGS_WEATHERCONDITION.equals("") || !ConstantClass.DAILY_LOGS_PRECIPITATION.equals("")) {

		}else{

		}
		if (!ConstantClass.DAILY_LOGS_CONSTRUCTOR.equals("")) {
			if (ConstantClass.DAILY_LOGS_CONSTRUCTOR.equals("0")) {

			}else{

			}
		}
		if (!ConstantClass.DAILY_LOGS_OTHERS.equals("")) {
			if (ConstantClass.DAILY_LOGS_OTHERS.equals("0")) {

			}else{

			}
		}
		if (!ConstantClass.DAILY_LOGS_VISITORS.equals("")) {
			if (ConstantClass.DAILY_LOGS_VISITORS.equals("0")) {

			}else{

			}
		}
		if (!ConstantClass.DAILY_LOGS_EMPLOYEES.equals("")) {
			if (ConstantClass.DAILY_LOGS_EMPLOYEES.equals("0")) {

			}else{

			}
		}
		if (!ConstantClass.DAILY_LOGS_TIMECARDS.equals("")) {
			if (ConstantClass.DAILY_LOGS_TIMECARDS.equals("0")) {

			}else{

			}
		}
		// DAILY_LOGS_EVENTSIZE is a string; a non-numeric value is only logged and leaves the
		// button as it was.
		try{
			if (Integer.parseInt(ConstantClass.DAILY_LOGS_EVENTSIZE) > 0) {

				events.setVisibility(View.VISIBLE);
			} else {


			}
		}
		catch(NumberFormatException e){
			Log.e("Parse Int Error", "Events string not an int");
		}
		// Site conditions returned; with RESULT_OK the data intent must carry these extras, or the
		// equals calls below throw on null.
		if (requestCode == 1) {

			if (resultCode == RESULT_OK ){
				String SevenData = data.getStringExtra("SevenData");
				String TenData = data.getStringExtra("TenData");
				String TwoData = data.getStringExtra("TwoData");
				String FourData = data.getStringExtra("FourData");
				String select_weat = data.getStringExtra("select_weat");
				String select_per = data.getStringExtra("select_per");
				String select_site = data.getStringExtra("select_site");

				if (!select_weat.equals("")||!select_per.equals("")) {

				} else {

				}

				if (select_site.equals("")) {

				} else {

				}

			}

		}

		// Only version 2 keeps saved-object lists, so only that version recounts the categories
		// present on site.
		if (requestCode == 2 && ConstantClass.dailyLogVersion == 2) {

			updatePresentOnSiteNumber();

		}

		// Parses the returned event count. A non-numeric or missing value is ignored by the empty
		// catch.
		if (requestCode == 3 ) {
			if (resultCode == RESULT_OK ){



				Select_eventback = data.getStringExtra("Select_eventback");
				System.out.println("track++++++" + Select_eventback);

				try{
					int numberEvents = Integer.parseInt(Select_eventback);
					System.out.println("track>>++++++" + numberEvents);
					if (numberEvents > 0) {
						System.out.println("track>>++++++>" + numberEvents);
					}
				}catch(NumberFormatException e){

				}
			}
		}

		if(requestCode == 5){

			if(ConstantClass.cschedule_item_id.size() + ConstantClass.oschedule_item_id.size() != 0){

			}

		}

		// Result from the existing-photo picker. The pending list is cleared even on cancel, and
		// on RESULT_OK the extras must hold an ArrayList of paths under RESULT_LOAD_IMAGE.
		if(requestCode == 7) {
			System.out.println("Request code 7, selected pictures to submit");
			listImages.clear();
			if (resultCode == RESULT_OK && null != data) {

				Bundle bundle = data.getExtras();
				// Unchecked cast; a null value would make addAll throw.
				ArrayList<String> get = (ArrayList<String>) bundle.getSerializable("RESULT_LOAD_IMAGE");
				listImages.addAll(get);
				requestImageName();
			}
		}
		// This code and 9 both use the path in photoFile, which takePicture sets before launching
		// the camera.
		if(requestCode == 8) {
			System.out.println("Request code 8, saving pic to external directory");
			listImages.clear();
			if (resultCode == RESULT_OK) {

				//Use photoFile to make bitmap for compression
				String RESULT_LOAD_IMAGEPath = photoFile.getAbsolutePath();
				listImages.add(RESULT_LOAD_IMAGEPath);
				System.out.println("RESULT_LOAD_IMAGEPath++" + RESULT_LOAD_IMAGEPath);

				requestImageName();
			}
		}
		// takePicture launches the camera with request code 9; the captured image is written to
		// photoFile through the FileProvider URI.
		if(requestCode == 9) {
			System.out.println("Request code 9, saving in app directory (Rare issue)");
			listImages.clear();
			if (resultCode == RESULT_OK) {

				String RESULT_LOAD_IMAGEPath = photoFile.getAbsolutePath();
				listImages.add(RESULT_LOAD_IMAGEPath);
				System.out.println("RESULT_LOAD_IMAGEPath++" + RESULT_LOAD_IMAGEPath);
				requestImageName();
			}
		}
	}

	/**
	 * Counts categories that have at least one record, not the records themselves: 3 employees and
	 * 1 subcontractor, with no equipment or others, shows "2".
	 */
	public void updatePresentOnSiteNumber(){
		int numberPresent = 0;
		if(ConstantClass.arraySavedEmployees.size() > 0){
			numberPresent++;

		}
		if(ConstantClass.arraySavedEquipment.size() > 0){
			numberPresent++;
		}
		if(ConstantClass.arraySavedOthers.size() > 0){
			numberPresent++;
		}
		if(ConstantClass.arraySavedContractors.size() > 0){
			numberPresent++;
		}
		pesentsite.setText(numberPresent + "");

	}

	/**
	 * Offers view, camera, library and cancel. Camera and library first check their runtime
	 * permission and otherwise ask for it. The matching action then runs from
	 * onRequestPermissionsResult.
	 */
	public void displayViewAddPhotoOptions(){
		final CharSequence[] items = { "View Photos",
				"Add Photo from Camera", "Add Existing Photo",
				"Cancel" };



		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				// Items are matched by label text, so any change to the strings above must be made
				// here as well. "Cancel" matches no branch and only closes the menu.
				if (items[item].equals("Add Photo from Camera")) {
					PaskrLog.addText("DailyLog_Edit pressed take picture from camera", getApplicationContext());
					if (ContextCompat.checkSelfPermission(DailyLog_Edit.this, Manifest.permission.CAMERA)
							!= PackageManager.PERMISSION_GRANTED) {

						// Permission request code 2 is separate from activity request codes;
						// onRequestPermissionsResult maps 2 to the camera.
						ActivityCompat.requestPermissions(DailyLog_Edit.this,
								new String[]{Manifest.permission.CAMERA},
								2);

					}else{
						takePicture();
					}

				}else if (items[item].equals("View Photos")) {
					PaskrLog.addText("DailyLog_Edit pressed view photos", getApplicationContext());
					Intent intent = new Intent(getApplicationContext(),DailyLog_Photos.class);
					intent.putExtra("year", daily_year);
					intent.putExtra("month", daily_month);
					intent.putExtra("day", daily_day);

					startActivityForResult(intent, 4);
					System.out.println("Should have called DailyLog_Photos intent");

				} else if (items[item].equals("Add Existing Photo")) {
					PaskrLog.addText("DailyLog_Edit pressed picture from library", getApplicationContext());

					if (ContextCompat.checkSelfPermission(DailyLog_Edit.this,
							Manifest.permission.READ_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						// Permission request code 1 leads to the picker once storage read access
						// is granted.
						ActivityCompat.requestPermissions(DailyLog_Edit.this,
								new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
								1);
					}else {
						Intent intent = new Intent(DailyLog_Edit.this, DailyLog_Exist_Photos_New.class);
						startActivityForResult(intent, 7);
					}

				}
			}
		});
		builder.show();
	}

	/**
	 * Continues the action that was waiting for a permission. Code 1 opens the photo picker and
	 * code 2 the camera. A denial or an empty result does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {

			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				Intent intent = new Intent(DailyLog_Edit.this, DailyLog_Exist_Photos_New.class);
				startActivityForResult(intent, 7);
			}

		}
		if(requestCode == 2) {

			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			}
		}
	}

	/**
	 * Starts the camera app with a FileProvider URI for a file in app-private storage, so the
	 * camera writes the full image there. It reports an error when no camera activity can handle
	 * the intent.
	 */
	public void takePicture(){
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			String photoFileName = "IMG_" + "phototemp";
			// getFilesDir is private to the app, which is why the file is shared through
			// FileProvider instead of a file URI.
			File storageDir = new File(getFilesDir(), "appimages/");
			if(!storageDir.exists()){
				storageDir.mkdirs();
			}

			// The name is fixed, so each capture overwrites the previous temporary image; it must
			// be uploaded before the next capture.
			photoFile = new File(storageDir, photoFileName);
			// Continue only if the File was successfully created
			if (photoFile != null) {
				Uri photoURI = FileProvider.getUriForFile(DailyLog_Edit.this,
						CAPTURE_IMAGE_FILE_PROVIDER,
						photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						photoURI);


				// The result is handled under code 9, which reads photoFile's path.
				startActivityForResult(takePictureIntent, 9);



			}else{
				displayMessage("Can't find directory for storage.");
			}
		}
		else{
			displayMessage("Error accessing camera.");
		}
	}

	/**
	 * Builds, without creating it, a fixed path DCIM/IMG_phototemp.png under the external storage
	 * root.
	 */
	private File createImageFileInExternalDir() throws IOException {
		String imageFileName = "IMG_" + "phototemp";
		String testerController = "DCIM/";
		File image = new File(Environment.getExternalStorageDirectory().getPath(), testerController + imageFileName + ".png");
		return image;
	}

	/**
	 * Decodes the image at full size and turns it upright using its EXIF orientation tag. If the
	 * tag cannot be read, the same pixels are copied without rotation. A path that cannot be
	 * decoded makes both attempts fail, so the exception reaches the caller.
	 */
	private Bitmap decodeImage(String path) {
		BitmapFactory.Options bfo, options;
		Bitmap bitmap;
		int orientation;
		Bitmap rotatedBitmap = null;
		bfo = new BitmapFactory.Options();
		options = new BitmapFactory.Options();

		// Read only the image bounds first
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		bfo =  new BitmapFactory.Options();
		// A second decode with default options loads the full bitmap, whose size matches the
		// bounds read above.
		bitmap = BitmapFactory.decodeFile(path, bfo);
		try {
			ExifInterface exifReader = new ExifInterface(path);
			String tagOrientation = exifReader.getAttribute(ExifInterface.TAG_ORIENTATION);
			// A missing tag counts as orientation 1, which leaves the angle at 0.
			if (tagOrientation != null) {
				orientation = Integer.parseInt(tagOrientation);
			} else {
				orientation = 1;
			}
			int rotateAngle = 0;
			// EXIF orientation 6 maps to 90 degrees, 3 to 180 and 8 to 270. Every other value,
			// including mirrored ones, leaves 0.
			if (orientation == 6) {
				rotateAngle = 90;
			} else if (orientation == 3) {
				rotateAngle = 180;
			} else if (orientation == 8) {
				rotateAngle = 270;
			}

			Matrix mat = new Matrix();
			// Rotates about the centre. createBitmap with a matrix returns a bitmap sized to the
			// rotated image, so a 4000x3000 image at 90 degrees becomes 3000x4000.
			mat.setRotate(rotateAngle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight,
					mat, true);

		}catch (Exception e){
			Log.e("decodeImage", "Error exifinterface");
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight);
		}
		return rotatedBitmap;
	}

	/**
	 * Paths waiting for upload. They are set by onActivityResult, read by the upload thread and
	 * cleared after each batch.
	 */
	List<String> listImages = new ArrayList<String>();
	/**
	 * Name applied to every image in the next batch; an empty entry is passed to the upload as an
	 * empty name.
	 */
	String enteredImageName = "";
	/**
	 * Asks for a photo name before uploading. The dialog cannot be dismissed by back or outside
	 * touch, so OK, which starts sendPhotos, is the only way out.
	 */
	public void requestImageName() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Enter Photo Name");
		alert.setMessage("Enter a name for your photo or tap OK to skip naming. A default name will be provided.");
		alert.setCancelable(false);
		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				enteredImageName = input.getText().toString();
				System.out.println("Entered image name is...." + enteredImageName);
				sendPhotos();
			}
		});
		alert.show();
	}

	/**
	 * Runs the upload off the main thread and then signals photoHandler, which reads photoResponse
	 * and numberOfPhotos.
	 */
	public void sendPhotos() {

		new Thread() {
			public void run() {

				getPhotoHttpResponse();
				photoHandler.sendEmptyMessage(0);
			}

		}.start();

	}

	/**
	 * Uploads each pending path as a separate multipart request with the same name and log id.
	 * Only the last reply is kept in photoResponse. Afterwards numberOfPhotos is the list size and
	 * the list is emptied.
	 */
	public void getPhotoHttpResponse() {
		try {

			for(int i = 0; i < listImages.size(); i++) {

				try {
					// A decode failure skips only that image; the loop continues with the next
					// path.
					bm = decodeImage(listImages.get(i));
				} catch (Exception e) {
					System.out.println("Error uploading photo ......... throwing log error");
					Log.e(e.getClass().getName(), e.getMessage());
					continue;

				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG quality comes from ConstantClass.compressionAmount, which Bitmap.compress
				// expects in the range 0 to 100.
				bm.compress(Bitmap.CompressFormat.JPEG, ConstantClass.compressionAmount, baos);
				byte[] imageInByte = baos.toByteArray();
				PrefrenceData data = new PrefrenceData();
				String userId = data.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, this.getApplicationContext());

				MultipartPost post = new MultipartPost(ConstantClass.DailyLogADDPhoto_url, "UTF-8");
				post.addImageFileWithName("image", imageInByte, enteredImageName);
				post.addFormField("gc_login_id", userId);
				// Version 2 uploads mark the version and use dailyLogID from the version 2 load;
				// the other version uses get_daily_log_id.
				if(ConstantClass.dailyLogVersion == 2) {
					post.addFormField("daily_log", "2");
					post.addFormField("daily_log_id", ConstantClass.dailyLogID);
				}else{
					post.addFormField("daily_log_id", ConstantClass.get_daily_log_id);
				}
				photoResponse = post.finish();
				System.out.println("DailyLogEdit photo response is...." + photoResponse);
			}
		} catch (Exception e) {
			System.out.println("Exception sending photos! ++++++++ printing stack trace");
			photoResponse = null;
			e.printStackTrace();
		}
		// Set after the loop to the full list size; an ok reply adds this value to the photo
		// button count.
		numberOfPhotos = listImages.size();

		listImages.clear();
	}

	/**
	 * The label is "<count> " with one trailing space, so the last character is cut before
	 * parsing: "3 " with 2 received becomes "5 ". A label that does not parse is left unchanged.
	 */
	public void updatePhotoButtonText(int numberReceived){
		System.out.println("Updating number of photos");
		String currentText = Photos.getText().toString();
		if(currentText != null && currentText.length() > 0){
			String substrr;
			substrr = currentText.substring(0, currentText.length() - 1);

			try{
				numberReceived += Integer.parseInt(substrr);
				Photos.setText(numberReceived + " ");
			}catch (NumberFormatException e){
				System.out.println("Could not parse photos button text" + e);
			}
		}
	}

	/**
	 * Handles the reply from the last upload. An ok reply raises the photo count and a failure
	 * shows the server message. A null or malformed reply is ignored by the empty catch.
	 */
	private Handler photoHandler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			try {

				JSONObject object = new JSONObject(photoResponse);
				status = object.getString("Type");
				message = object.getString("Message");
				code = object.getString("Code");
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);


				if (status.equals("Failed") || status.equals("error")) {

					displayMessage(message);

				} else if(status.equals("ok")){
					updatePhotoButtonText(numberOfPhotos);
					numberOfPhotos = 0;
				}
			}
			catch ( Exception e) {

			}

		};

	};

	/**
	 * Checks, in order, the schedule count, schedule answers and dates, schedule confirmations,
	 * subcontractor confirmations and people counts. It shows the first failure and returns, and
	 * calls Send_all only when every check passes.
	 */
	public void submitValidation(){
		//Run through - Schedule, present on site subcontractors/others, main menu

		//If all are confirmed and have values, then submit

		//Check schedule items confirmed
		if(scheduledItemsPreCount != ConstantClass.cschedule_item_id.size() + ConstantClass.oschedule_item_id.size()){
			AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
			alertDialog.setTitle("Schedule Information Needed");
			alertDialog.setMessage("Schedule items have not been confirmed. Go to the schedule screen.");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
			return;
		}
		// cproposed_completion_date is read at the same index, so it must be at least as long as
		// cstatus_code.
		for(int i = 0; i < ConstantClass.cstatus_code.size(); i++){
			// "3" marks an item with no Yes / No answer (DailyLog_Schedule's code for neither).
			if(ConstantClass.cstatus_code.get(i).equals("3")){
				AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
				alertDialog.setTitle("Schedule Information Needed");
				alertDialog.setMessage("Missing Yes / No confirmation in Schedule.  Go to the schedule to complete.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
				return;
			}
			System.out.println("Proposed Completion Date is: " + ConstantClass.cproposed_completion_date.get(i));
			// An empty date fails unless the status is "5"; for example status "4" with "" stops
			// the save.
			if(ConstantClass.cproposed_completion_date.get(i).equals("") && ! ConstantClass.cstatus_code.get(i).equals("5")){
				AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
				alertDialog.setTitle("Schedule Information Needed");
				alertDialog.setMessage("All unconfirmed schedule items must contain an estimated completion date. Return to schedule screen.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
				return;
			}
		}
		// Any "0" in oconfirmed blocks the save.
		for(int i=0; i < ConstantClass.oconfirmed.size(); i++){
			if(ConstantClass.oconfirmed.get(i).equals("0")){
				AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
				alertDialog.setTitle("Schedule Information Needed");
				alertDialog.setMessage("Missing Confirm in Schedule.  Go to the schedule to complete.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
				return;
			}
		}

		//Subcontractors confirmed
		for(int i = 0; i<ConstantClass.sub_item_id.size(); i++){
			if(ConstantClass.sub_confirmed.get(i).equals("0")){
				AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
				alertDialog.setTitle("Subcontractor Information Needed");
				alertDialog.setMessage("Missing Confirmation(s) in the subcontractor screen. " +
						"Go to present on site, then subcontractors to complete.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
				return;
			}
		}

		for(int i=0; i<ConstantClass.asub_confirmed.size(); i++){
			if(ConstantClass.asub_confirmed.get(i).equals("0")){
				AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
				alertDialog.setTitle("Subcontractor Information Needed");
				alertDialog.setMessage("Missing Confirmation(s) in the subcontractor screen. " +
						"Go to present on site, then subcontractors to complete.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
				return;
			}
		}

		// Both subcontractor lists, added and downloaded, must have a non-empty people count; only
		// empty strings are rejected, not "0".
		for(int i = 0; i < ConstantClass.asub_number_people.size(); i++){
			System.out.println("Value for added people is: " + ConstantClass.asub_number_people.get(i));
			if(ConstantClass.asub_number_people.get(i).equals("")) {
				AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
				alertDialog.setTitle("Subcontractor Information Needed");
				alertDialog.setMessage("Need to enter number of people for all subcontractors. " +
						"Go to present on site, then subcontractors to complete.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
				return;
			}
		}
		for(int i = 0; i < ConstantClass.number_of_people.size(); i++){
			if(ConstantClass.number_of_people.get(i).equals("")) {
				AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
				alertDialog.setTitle("Subcontractor Information Needed");
				alertDialog.setMessage("Need to enter number of people for all subcontractors. " +
						"Go to present on site, then subcontractors to complete.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
				return;
			}
		}



		Send_all();
	}
	/**
	 * Shows a blocking progress dialog and saves on a background thread. handler_send runs after
	 * the thread finishes and dismisses the dialog on every outcome.
	 */
	public void Send_all(){

		progressDialog = ProgressDialog.show(DailyLog_Edit.this, "",
				"Please wait...");

		new Thread() {
			public void run() {

				getHttpResponse_send();
				handler_send.sendEmptyMessage(0);
			}

		}.start();


	}
	/**
	 * Builds the whole log as JSON in the shape of the current version and posts it URL-encoded as
	 * the data field, next to gc_login_id. The reply goes to ResponseSendJson, which is set to
	 * null on any failure.
	 */
	public void getHttpResponse_send(){
		try {

			URL url = new URL(ConstantClass.server_url + "/mobile/api/dailylogupdatepus/index.cfm");

			System.out.println("------ Calling dailylog_edit send_all -------");
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();



			urlConn.setDoOutput(true);

			OutputStreamWriter out = new OutputStreamWriter(urlConn.getOutputStream());

			//post version 2
			if(ConstantClass.dailyLogVersion == 2){
				// The version 2 body wraps this object as {"dailylog": json} and sends
				// submit_to_pm and the identifiers from the version 2 load.
				JSONObject json = new JSONObject();

				json.put("daily_log", "2");

				PrefrenceData dataglobal = new PrefrenceData();
				String preuserid = dataglobal.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, this.getApplicationContext());

				String bid_id = dataglobal.getPrefrenceData(ConstantClass.PREF_BIDID, this.getApplicationContext());

				json.put("bid_id", bid_id);
				json.put("daily_log_id", ConstantClass.dailyLogID);
				json.put("thedate", ConstantClass.dailyLogDate);
				json.put("submit_to_pm", submitcheckvalue);

				// Values come from the shared map. A key missing from it yields null, and
				// JSONObject.put with a null value removes the key, so that field is left out of
				// the body.
				JSONObject site_conditions = new JSONObject();
				site_conditions.put("site_conditions", ConstantClass.hashSiteConditions.get("site_conditions"));
				site_conditions.put("rainfall_amount", ConstantClass.hashSiteConditions.get("rainfall_amount"));
				site_conditions.put("weather_day", ConstantClass.hashSiteConditions.get("weather_day"));

				// Suffixes 1 to 4 cover the four readings of each measure stored by the load.
				for(int i = 1; i < 5; i++)
				{
					System.out.println("Adding condition...." + i);
					site_conditions.put("temperature_"+i, ConstantClass.hashSiteConditions.get("temperature_"+i));
					site_conditions.put("pressure_"+i, ConstantClass.hashSiteConditions.get("pressure_"+i));
					site_conditions.put("visibility_"+i, ConstantClass.hashSiteConditions.get("visibility_"+i));
					site_conditions.put("humidity_"+i, ConstantClass.hashSiteConditions.get("humidity_"+i));
					site_conditions.put("wind_speed_"+i, ConstantClass.hashSiteConditions.get("wind_speed_"+i));
					site_conditions.put("wind_chill_"+i, ConstantClass.hashSiteConditions.get("wind_chill_"+i));
					site_conditions.put("conditions_"+i, ConstantClass.hashSiteConditions.get("conditions_"+i));
				}

				json.put("site_conditions", site_conditions);

				JSONObject events = new JSONObject();
				events.put("tasks_working_on", tasks_v2);
				events.put("comments_events_changes", comments_v2);

				json.put("events", events);

				JSONObject present_on_site = new JSONObject();

				//Json other array
				JSONArray others = new JSONArray();

				for (int i = 0; i < ConstantClass.arraySavedOthers.size(); i++) {
					JSONObject other = new JSONObject();
					Others element = ConstantClass.arraySavedOthers.get(i);

					other.put("company_id", element.getCompanyID());
					other.put("company_name", element.getCompanyName());
					other.put("contact_id", element.getContactID());
					other.put("contact_name", element.getContactName());
					other.put("dlog_o_id", element.getDlog_o_id());
					other.put("number_of_employees", element.getNumberOfEmployees());
					other.put("actiontype", element.getActionType());

					others.put(other);
				}

				present_on_site.put("others", others);

				//Json employees array
				JSONArray employees = new JSONArray();

				// employee_id is taken from getContactID on the Employee object.
				for (int i = 0; i < ConstantClass.arraySavedEmployees.size(); i++) {
					JSONObject employee = new JSONObject();
					Employee element = ConstantClass.arraySavedEmployees.get(i);

					employee.put("dlog_e_id", element.getDlog_e_id());
					employee.put("employee_id", element.getContactID());
					employee.put("job_type_code_id", element.getJobTypeID());
					employee.put("division_id", element.getDivisionID());
					employee.put("hours", element.getHours());
					employee.put("actiontype", element.getActionType());

					employees.put(employee);
				}

				present_on_site.put("employees", employees);

				//Json equipment array
				JSONArray equipment = new JSONArray();

				for (int i = 0; i < ConstantClass.arraySavedEquipment.size(); i++) {
					JSONObject equip = new JSONObject();
					Equipment element = ConstantClass.arraySavedEquipment.get(i);

					equip.put("dlog_eq_id", element.getDlog_eq_id());
					equip.put("description", element.getDescription());
					equip.put("vendor_owner", element.getOwner());
					equip.put("company_id", element.getCompanyID());

					equip.put("return_on", element.getReturnOn());
					equip.put("actiontype", element.getActionType());

					equipment.put(equip);
				}

				present_on_site.put("equipment", equipment);

				//Json contractors array
				JSONArray contractors = new JSONArray();


				for (int i = 0; i < ConstantClass.arraySavedContractors.size(); i++) {
					JSONObject contractor = new JSONObject();
					Contractor element = ConstantClass.arraySavedContractors.get(i);

					contractor.put("dlog_s_id", element.getDlog_s_id());
					contractor.put("subcontractor_id", element.getContractorID());
					contractor.put("man_hours", element.getHours());
					contractor.put("number_of_people", element.getNumberPresent());
					contractor.put("task_name", element.getTask());
					contractor.put("company_name", element.getCompanyName());
					contractor.put("sub_name", element.getName());

					contractor.put("actiontype", element.getActionType());

					contractors.put(contractor);
				}

				present_on_site.put("subcontractors", contractors);

				json.put("present_on_site", present_on_site);

				//Code required to add schedule array for the upload
				JSONArray scheduled_tasks = new JSONArray();

				//cschedule lists
				for(int i = 0; i < ConstantClass.cschedule_item_id.size(); i++){
					JSONObject schedule_item = new JSONObject();
					schedule_item.put("scheduled_item_id", ConstantClass.cschedule_item_id.get(i));
					schedule_item.put("status_code", ConstantClass.cstatus_code.get(i));
					// Only status "4" adds a proposed_completion_date; other codes send the id and
					// status only. The same rule applies to the o-lists below.
					if(ConstantClass.cstatus_code.get(i).equals("4")) {
						schedule_item.put("proposed_completion_date", ConstantClass.cproposed_completion_date.get(i));
					}
					System.out.println("Status code in position: " + i + " is " + ConstantClass.cstatus_code.get(i));

					scheduled_tasks.put(schedule_item);
				}

				//oschedule "others"
				for(int i = 0; i < ConstantClass.oschedule_item_id.size(); i++){
					JSONObject schedule_item = new JSONObject();
					schedule_item.put("scheduled_item_id", ConstantClass.oschedule_item_id.get(i));
					schedule_item.put("status_code", ConstantClass.ostatus_code.get(i));
					if(ConstantClass.ostatus_code.get(i).equals("4")) {
						schedule_item.put("proposed_completion_date", ConstantClass.oproposed_completion_date.get(i));
					}

					scheduled_tasks.put(schedule_item);
				}

				json.put("scheduled_tasks", scheduled_tasks);

				//Send the query
				JSONObject data = new JSONObject();
				data.put("dailylog", json);

				// getQuery URL-encodes both pairs, so the JSON text survives inside the form body.
				List<Pair> pair = new ArrayList<Pair>(2);
				pair.add(new Pair("gc_login_id", preuserid));
				Log.d("gc_login_id is: ", preuserid);
				pair.add(new Pair("data", data.toString()));

				out.write(getQuery(pair));

				out.flush();

				// The reply lines are joined and kept for handler_send.
				StringBuffer sb = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				String inputLine;
				while ((inputLine = in.readLine()) != null)
					sb.append(inputLine);
				out.close();
				in.close();

				System.out.println("Sending v2 log..." + json.toString());
				System.out.println("Response from HttpURLConnection Send_all v2 --- " + sb.toString());
				ResponseSendJson = sb.toString();


		}else {
				// The other version's body also wraps the log as {"dailylog": ...}, built from the
				// parallel ConstantClass lists filled by its load and by the sub-screens.
				JSONObject dailylog = new JSONObject();
				JSONObject json = new JSONObject();
				JSONObject site_conditions = new JSONObject();
				JSONObject present_onsite = new JSONObject();
				JSONObject events = new JSONObject();
				JSONArray site_conditions_materials_array = new JSONArray();

				for (int i2 = 0; i2 < ConstantClass.material_id.size(); i2++) {

					JSONObject object_materials = new JSONObject();
					object_materials.put("material_on_site", ConstantClass.material_on_site.get(i2));
					object_materials.put("material_id", ConstantClass.material_id.get(i2));
					object_materials.put("material_name", ConstantClass.material_name.get(i2));


					site_conditions_materials_array.put(object_materials);
				}

				site_conditions.put("materials", site_conditions_materials_array);

				JSONArray present_onsite_subcontractors_array = new JSONArray();

				// Scheduled subcontractors are indexed by sub_item_id, so every other list read
				// here must be at least that long, or get throws and the save is lost.
				for (int i2 = 0; i2 < ConstantClass.sub_item_id.size(); i2++) {

					JSONObject object_subcontractors = new JSONObject();

					object_subcontractors.put("subcontractor_id", ConstantClass.subcontractor_id.get(i2));
					object_subcontractors.put("company_name", ConstantClass.company_name.get(i2));
					object_subcontractors.put("man_hours", ConstantClass.man_hours.get(i2));
					object_subcontractors.put("number_of_people", ConstantClass.number_of_people.get(i2));
					object_subcontractors.put("task_name", ConstantClass.sub_task_name.get(i2));
					object_subcontractors.put("scheduled_item_id", ConstantClass.sub_item_id.get(i2));
					object_subcontractors.put("actiontype", ConstantClass.sub_actiontype.get(i2));
					object_subcontractors.put("status_code", ConstantClass.sub_status_code.get(i2));
					object_subcontractors.put("dlog_s_id", ConstantClass.sub_dlog_s_id.get(i2));
					// sub_name is always sent as the fixed text "---" for this version.
					object_subcontractors.put("sub_name", "---");

					if (ConstantClass.sub_status_code.get(i2).equals("4")) {
						object_subcontractors.put("proposed_completion_date", ConstantClass.sub_estimated_date.get(i2));
					}
					//DEBUG
					Log.d("Testing hours: ", ConstantClass.man_hours.get(i2));
					Log.d("Testing people: ", ConstantClass.number_of_people.get(i2));
					Log.d("Testing task name: ", ConstantClass.sub_task_name.get(i2));
					Log.d("Testing proposed date: ", ConstantClass.sub_estimated_date.get(i2));
					Log.d("Testing item id: ", ConstantClass.sub_item_id.get(i2));
					Log.d("Testing sub id: ", ConstantClass.subcontractor_id.get(i2));
					Log.d("Testing company name: ", ConstantClass.company_name.get(i2));
					Log.d("Testing action type: ", ConstantClass.sub_actiontype.get(i2));
					Log.d("Testing dlogsid: ", ConstantClass.sub_dlog_s_id.get(i2));

					present_onsite_subcontractors_array.put(object_subcontractors);
				}

				// Subcontractors added on the device follow the scheduled ones in the same array
				// and carry no status code.
				for (int i2 = 0; i2 < ConstantClass.asub_contractor_id.size(); i2++) {

					JSONObject object_subcontractors = new JSONObject();

					object_subcontractors.put("subcontractor_id", ConstantClass.asub_contractor_id.get(i2));
					object_subcontractors.put("company_name", ConstantClass.asub_company_name.get(i2));
					object_subcontractors.put("actiontype", ConstantClass.asub_action.get(i2));
					object_subcontractors.put("task_name", ConstantClass.asub_task_name.get(i2));
					object_subcontractors.put("number_of_people", ConstantClass.asub_number_people.get(i2));
					object_subcontractors.put("man_hours", ConstantClass.asub_man_hours.get(i2));
					object_subcontractors.put("dlog_s_id", ConstantClass.asub_dlog_s_id.get(i2));
					object_subcontractors.put("sub_name", "---");

					present_onsite_subcontractors_array.put(object_subcontractors);
				}

				present_onsite.put("subcontractors", present_onsite_subcontractors_array);


				JSONArray present_onsite_others_array = new JSONArray();

				for (int i2 = 0; i2 < ConstantClass.dlog_o_id.size(); i2++) {

					JSONObject object_others = new JSONObject();

					object_others.put("number_of_employees", ConstantClass.number_of_employees.get(i2));
					object_others.put("contact_name", ConstantClass.contact_name.get(i2));
					object_others.put("company_name", ConstantClass.company_nameo.get(i2));
					object_others.put("dlog_o_id", ConstantClass.dlog_o_id.get(i2));
					object_others.put("actiontype", ConstantClass.dlog_o_actiontype.get(i2));

					present_onsite_others_array.put(object_others);
				}

				present_onsite.put("others", present_onsite_others_array);

				JSONArray present_onsite_visitors_array = new JSONArray();

				for (int i2 = 0; i2 < ConstantClass.vistor.size(); i2++) {

					present_onsite_visitors_array.put(ConstantClass.vistor.get(i2));
				}

				present_onsite.put("visitors", present_onsite_visitors_array);

				JSONArray present_onsite_employees_array = new JSONArray();

				for (int i2 = 0; i2 < ConstantClass.dlog_e_id.size(); i2++) {

					JSONObject object_employees = new JSONObject();

					object_employees.put("emp_name", ConstantClass.emp_name.get(i2));
					object_employees.put("dlog_e_id", ConstantClass.dlog_e_id.get(i2));
					object_employees.put("employee_id", ConstantClass.employee_id.get(i2));

					object_employees.put("actiontype", ConstantClass.employee_actiontype.get(i2));

					present_onsite_employees_array.put(object_employees);
				}

				present_onsite.put("employees", present_onsite_employees_array);



				events.put("site_visitors_comments", site_visitors_comments);
				events.put("important_events", important_events);
				events.put("tasks_working_on", tasks_working_on);


				JSONArray photos_array = new JSONArray();

				// Iterates by daily_log_id_p, which only the load fills, and posts every photo
				// with the action "none".
				for (int i2 = 0; i2 < ConstantClass.daily_log_id_p.size(); i2++) {


					JSONObject object_array_photos = new JSONObject();
					object_array_photos.put("photo_file", ConstantClass.photo_file_p.get(i2));
					object_array_photos.put("dphot_id", ConstantClass.photo_dphot_id.get(i2));
					object_array_photos.put("thedate", ConstantClass.photo_thedate.get(i2));
					object_array_photos.put("actiontype", "none");

					photos_array.put(object_array_photos);
				}


				//Code required to add schedule array for the upload
				JSONArray scheduled_tasks = new JSONArray();
				for(int i = 0; i < ConstantClass.cschedule_item_id.size(); i++){
					JSONObject schedule_item = new JSONObject();
					schedule_item.put("scheduled_item_id", ConstantClass.cschedule_item_id.get(i));
					schedule_item.put("status_code", ConstantClass.cstatus_code.get(i));
					if(ConstantClass.cstatus_code.get(i).equals("4")) {
						schedule_item.put("proposed_completion_date", ConstantClass.cproposed_completion_date.get(i));
					}
					System.out.println("Status code in position: " + i + " is " + ConstantClass.cstatus_code.get(i));

					scheduled_tasks.put(schedule_item);
				}
				for(int i = 0; i < ConstantClass.oschedule_item_id.size(); i++){
					JSONObject schedule_item = new JSONObject();
					schedule_item.put("scheduled_item_id", ConstantClass.oschedule_item_id.get(i));
					schedule_item.put("status_code", ConstantClass.ostatus_code.get(i));
					if(ConstantClass.ostatus_code.get(i).equals("4")) {
						schedule_item.put("proposed_completion_date", ConstantClass.oproposed_completion_date.get(i));
					}


					scheduled_tasks.put(schedule_item);
				}


				// Empty temperatures are sent as "0"; non-empty values are sent as entered.
				if (ConstantClass.DAILY_LOGS_7AM.equals("")) {

					site_conditions.put("temp_7", "0");
				} else {

					site_conditions.put("temp_7", ConstantClass.DAILY_LOGS_7AM);
				}
				if (ConstantClass.DAILY_LOGS_4PM.equals("")) {

					site_conditions.put("temp_4", "0");
				} else {

					site_conditions.put("temp_4", ConstantClass.DAILY_LOGS_4PM);
				}
				if (ConstantClass.DAILY_LOGS_10AM.equals("")) {

					site_conditions.put("temp_10", "0");
				} else {

					site_conditions.put("temp_10", ConstantClass.DAILY_LOGS_10AM);
				}
				if (ConstantClass.DAILY_LOGS_2PM.equals("")) {

					site_conditions.put("temp_2", "0");
				} else {

					site_conditions.put("temp_2", ConstantClass.DAILY_LOGS_2PM);
				}

				site_conditions.put("weather", ConstantClass.DAILY_LOGS_WEATHERCONDITION);

				site_conditions.put("site_condition", ConstantClass.DAILY_LOGS_SELECT_SITECONDITION);
				site_conditions.put("precipitation", ConstantClass.DAILY_LOGS_PRECIPITATION);

				dailylog.put("site_conditions", site_conditions);
				dailylog.put("events", events);
				dailylog.put("present_on_site", present_onsite);
				dailylog.put("photos", photos_array);
				dailylog.put("scheduled_tasks", scheduled_tasks);
				// The metadata read at load time is echoed back unchanged along with the submit
				// flag.
				dailylog.put("approval_date", ConstantClass.get_approval_date);
				dailylog.put("submitted_by", ConstantClass.get_submitted_by);
				dailylog.put("approver_name", ConstantClass.get_approver_name);
				dailylog.put("bid_id", ConstantClass.get_bid_id);
				dailylog.put("completed_by", ConstantClass.get_completed_by);
				dailylog.put("daily_log_id", ConstantClass.get_daily_log_id);
				dailylog.put("approved", ConstantClass.get_approved);
				dailylog.put("approver_id", ConstantClass.get_approver_id);
				dailylog.put("thedate", ConstantClass.get_thedate);
				dailylog.put("submit_to_pm", submitcheckvalue);

				// The posted data is the outer object; the line printed just below shows only the
				// inner log.
				json.put("dailylog", dailylog);

				String value = dailylog.toString();
				System.out.println("Sent JSON to save: " + value);
				List<Pair> pair = new ArrayList<Pair>(2);

				PrefrenceData dataglobal = new PrefrenceData();
				String userId = dataglobal.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, this.getApplicationContext());
				pair.add(new Pair("gc_login_id", userId));
				Log.d("gc_login_id is: ", userId);
				pair.add(new Pair("data", json.toString()));

				out.write(getQuery(pair));

				out.flush();

				StringBuffer sb = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				String inputLine;
				while ((inputLine = in.readLine()) != null)
					sb.append(inputLine);
				out.close();
				in.close();

				System.out.println("Response from HttpURLConnection Send_all --- " + sb.toString());
				ResponseSendJson = sb.toString();
			}


		} catch (Exception e) {
			ResponseSendJson = null;
			e.printStackTrace();
		}
	}
	/**
	 * Parses the save reply. A failure reply shows the server message and keeps the screen open.
	 * An ok reply shows the message and, once OK is tapped, returns RESULT_OK and finishes. Bad
	 * JSON, a null reply or a bad recordcount shows the generic alert.
	 */
	private Handler handler_send = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();


			try {

				JSONObject object = new JSONObject(ResponseSendJson);

				status = object.getString("Type");

				message = object.getString("Message");
				code = object.getString("Code");
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				if (status.equals("Failed") || status.equals("error")) {
					PaskrLog.addText("Daily log send failure", getApplicationContext());
					// PaskrAuth.beginAuthorization is called with the application context and true
					// after both a failed and a successful save.
					PaskrAuth.beginAuthorization(getApplicationContext(), true);
					runOnUiThread(new Runnable() {
						public void run() {

							// Show message on UI thread

							AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}

							});

							alertDialog.show();

						}
					});

				} else if (status.equals("ok")) {
					JSONObject obj = object.getJSONObject("Payload");

					// A missing or non-numeric recordcount throws here, so even an ok reply ends
					// in the generic alert and the screen stays open.
					Recordcount = Integer.parseInt(obj.getString("recordcount"));

					System.out.println("Record count++" + Recordcount);

					PaskrLog.addText("DailyLog_Edit daily log send success", getApplicationContext());
					PaskrAuth.beginAuthorization(getApplicationContext(), true);
					JSONObject element = obj.getJSONObject("dailylog");
					runOnUiThread(new Runnable() {
						public void run() {

							// Show message on UI thread

							AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									// The screen closes only from this button, after the user has
									// seen the confirmation.
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}

							});

							alertDialog.show();

						}
					});

				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);
				PaskrLog.addText("DailyLog_Edit send all exception", getApplicationContext());
				AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Edit.this).create();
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
	/**
	 * Joins pairs as key=value with "&", URL-encoding both sides in UTF-8. For example
	 * ("gc_login_id","12") and ("data","{\"a\":1}") give gc_login_id=12&data=%7B%22a%22%3A1%7D,
	 * and spaces become "+".
	 */
	private String getQuery(List<Pair> params) throws UnsupportedEncodingException
	{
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
			System.out.println("Value is " + URLEncoder.encode(pair.second.toString(), "UTF-8"));
			result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
		}
		System.out.println("Running getquery now.....");
		System.out.println("Result is..." + result);
		return result.toString();
	}
	/**
	 * Counts schedule items in the background; handlerSchedule sets scheduledItemsPreCount and the
	 * schedule label.
	 */
	public void countScheduleItems(){
		new Thread() {
			public void run() {
				getScheduleHttpResponse();
				handlerSchedule.sendEmptyMessage(0);
			}
		}.start();
	}
	/**
	 * Sends the bid and date in the query string and the user id in the POST body. A failure is
	 * only printed, so responseSchedule keeps its earlier value.
	 */
	public void getScheduleHttpResponse(){
		try {
			String the_Url = ConstantClass.server_url + "/mobile/api/dailylogschedules/index.cfm";

			System.out.println("-------- Calling getSchedules URL ---------");

			PrefrenceData dataglobal = new PrefrenceData();
			String bidid = dataglobal.getPrefrenceData(ConstantClass.PREF_BIDID, this.getApplicationContext());
			// Uses the date fields as they are at this moment; month and day may or may not be
			// padded yet, depending on the load thread.
			the_Url += "?bidid="+bidid+"&yr="+daily_year+"&mth="+daily_month+"&dy="+daily_day+"&daily_log="+ConstantClass.dailyLogVersion;

			URL url = new URL(the_Url);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

			urlConn.setDoOutput(true);

			OutputStreamWriter out = new OutputStreamWriter(urlConn.getOutputStream());

			List<Pair> pairs = new ArrayList<Pair>(1);

			String userId = dataglobal.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, this.getApplicationContext());
			pairs.add(new Pair("gc_login_id", userId));
			out.write(getQuery(pairs));

			out.flush();

			StringBuffer sb = new StringBuffer();
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null)
				sb.append(inputLine);
			out.close();
			in.close();

			responseSchedule = sb.toString();
			System.out.println("Response schedule is......." + responseSchedule);
		} catch (Exception e) {
			System.out.println("+++CAUGHT in get schedule++++");
		}
	}

	/**
	 * The expected count is the completing array's length plus the ongoing items that are not
	 * locked. Any parse failure is logged and leaves the label and count as they were.
	 */
	private Handler handlerSchedule = new Handler(){
		public void handleMessage(android.os.Message msg4) {
			super.handleMessage(msg4);
			try {

				JSONObject object = new JSONObject(responseSchedule);
				System.out.println("Before assigning any values.......");
				JSONArray ongoing_schedule = object.getJSONArray("starting_or_ongoing");
				JSONArray complete_schedule = object.getJSONArray("completing");
				System.out.println("Made it past assigning the 2 arrays....");

				// Every completing item counts, whatever its resource says.
				scheduledItemsPreCount=complete_schedule.length();

				System.out.println("scheduled items count is " + scheduledItemsPreCount);

				for (int i = 0; i < ongoing_schedule.length(); i++) {

					JSONObject element = ongoing_schedule.getJSONObject(i);

					// A missing resource or locked key keeps the default "false", so such an item
					// counts as unlocked.
					String locked = "false";

					boolean checkNull = false;
					try {
						JSONObject resource = element.getJSONObject("resource");
						locked = resource.getString("locked");
						checkNull = resource.isNull("locked");
					}catch (Exception e){
						System.out.println("No resource for ongoing number: " + i);
					}

					Log.d("The value of locked ", locked + "");

					// Unlocked ongoing items also count as scheduled items
					if(locked == null|| locked.equals("false") || checkNull){
						scheduledItemsPreCount++;
					}
				}

				// Written with a trailing space, in the same format as the other counters.
				schedule.setText(scheduledItemsPreCount + " ");

				System.out.println("++++++++++++++++++Pre Schedule Items Count: " + scheduledItemsPreCount);

			}catch (Exception e){
				Log.e("Crash schedule handler", e.toString());
			}
		}
	};

	/**
	 * Counts purchase order items in the background and shows the count through POhandler.
	 */
	public void countPurchaseOrderItems()
	{
		new Thread()
		{
			public void run()
			{
				getPOHttpResponse();
				POhandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Posts the user, bid and a fixed type value and keeps the reply in response, the same field
	 * the log load uses.
	 */
	public void getPOHttpResponse()
	{
		try {

			PrefrenceData dataglobal = new PrefrenceData();
			String bidid = dataglobal.getPrefrenceData(ConstantClass.PREF_BIDID, this.getApplicationContext());
			String preuserid = dataglobal.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, this.getApplicationContext());
			URL url = new URL(ConstantClass.server_url + "/mobile/api/expenses/index.cfm");

			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

			urlConn.setDoOutput(true);

			OutputStreamWriter out = new OutputStreamWriter(urlConn.getOutputStream());

			List<Pair> pairs = new ArrayList<Pair>(3);

			pairs.add(new Pair("gc_login_id", preuserid));
			pairs.add(new Pair("bidid", bidid));
			pairs.add(new Pair("type", "11"));

			out.write(getQuery(pairs));

			out.flush();

			StringBuffer sb = new StringBuffer();
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null)
				sb.append(inputLine);
			out.close();
			in.close();

			System.out.println("Response from get incomplete PO--- " + sb.toString());
			response = sb.toString();

		}
		catch (Exception e)
		{
			System.out.println("Error in count purchase order handling");
			e.printStackTrace();
		}
	}

	/**
	 * Expects a JSON array and shows its length. Any failure, including a reply that is an object,
	 * is only logged.
	 */
	private Handler POhandler = new Handler(){

		public void handleMessage(Message msg5) {
			super.handleMessage(msg5);

			try {

				JSONArray po = new JSONArray(response);



				purchaseOrderItemsCount = po.length();

				String POText = purchaseOrderItemsCount + " ";

				purchaseOrder.setText(POText);

			}catch (Exception e) {

				Log.e("Crashing", "PO handler");

			}};};

	/**
	 * Intercepts back to offer a save. SAVE NOW posts without submitValidation even when
	 * submitting, and CANCEL closes without saving. Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
			alertbuilder.setMessage("You must save any new information before leaving this screen");
			alertbuilder.setPositiveButton("SAVE NOW", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The submit flag is refreshed from the check box here because this path
					// bypasses the submit button.
					if(submit_check.isChecked()){

						submitcheckvalue="1";

					} else {


						submitcheckvalue="0";

					}
					Send_all();
				}
			});

			alertbuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					finish();
				}
			});

			alertbuilder.show();
			// super.onKeyDown is not called for back, so the dialog decides whether the screen
			// closes.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows text under the title "Error" with an OK button that only closes the dialog. It is used
	 * for upload failures and camera problems.
	 */
	private void displayMessage(String baseText)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(baseText);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		alertDialog.show();
	}
}
