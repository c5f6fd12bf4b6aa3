/*
 * Lists projects from the server and lets the user open one, with a status filter and a name
 * search that waits for typing to pause. Every load goes through Name_all, which queues a task on
 * the single-thread executor created in initThreading. The task calls getHttpResponse to POST the
 * filter, search text, login id and paging values, then messages handler on the main thread.
 * handler parses the JSON into parallel per-row lists and stores the response's Drawers array in
 * ConstantClass. A row tap copies that row's id, name, video URL and daily log version into
 * ConstantClass and preferences before opening Choose_Project_Work.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Choose_Project_Name extends Activity implements
		PopupMenu.OnMenuItemClickListener {

	EditText Search_EditText;
	ListView listView;
	Button load_more;
	ProgressBar progressBar_search;
	ProgressDialog progressDialog;
	String response;
	String status, message, code;

	/**
	 * Skip offset sent to the server, and also the row show_data scrolls to. A new search sets it
	 * back to 0.
	 */
	int Skipvalue = 0;
	private int Recordcount = 0;
	int inloop = 0;
	int changeMethod = 0;
	/**
	 * Status filter sent as statusid. "100" means all projects and "101" means awarded projects,
	 * and the popup menu switches between them.
	 */
	String StatusID = "100";
	String LimitValue = "25";
	Button btnLoadMore;
	String getcompanysearch = "";
	int SCREEN_WIDTH;

	protected static String Get_User_Id;
	private int count;
	/**
	 * ProjectName_array, ProjectId_array, arrayVideoURL and arrayVersions are parallel lists:
	 * entry i of each belongs to result i. Rows and clicks index all four by the same position.
	 */
	ArrayList<String> ProjectName_array = new ArrayList<String>();
	ArrayList<String> ProjectId_array = new ArrayList<String>();
	ArrayList<String> arrayVideoURL = new ArrayList<String>();
	// arrayVersions holds each result's versions object as Strings
	// for minutes, daily_log and rfi.
	ArrayList<HashMap<String, String>> arrayVersions = new ArrayList<HashMap<String, String>>();
	TextView buttonFilter;
	TextView textStatusBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_project_name);

		SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		System.out.println("SCREEN_WIDTH===" + SCREEN_WIDTH);

		buttonFilter = (TextView) findViewById(R.id.btn_filter);
		// Must run before the first Name_all below, because Name_all submits its work to the
		// executor created here.
		initThreading();
		ProjectName_array.clear();
		ProjectId_array.clear();
		arrayVideoURL.clear();
		//Initialize variable
		ConstantClass.arrayDrawers = new JSONArray();
		//Initialize with the log version of 1
		ConstantClass.dailyLogVersion = 1;

		System.out.println("project Status Id++++" + StatusID);
		ImageButton btn_home = (ImageButton) findViewById(R.id.home_btn);
		btn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), Home.class));
			}
		});
		listView = (ListView) findViewById(R.id.list);
		Search_EditText = (EditText) findViewById(R.id.Search_EditText);
		textStatusBar = (TextView) findViewById(R.id.company_name_text);
		textStatusBar.setText("All Projects");

		progressBar_search = (ProgressBar) findViewById(R.id.progressBar_search);
		progressBar_search.setVisibility(View.INVISIBLE);

		/** Clicking on filter **/
		buttonFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View anchor) {
				PopupMenu popup = new PopupMenu(Choose_Project_Name.this,
						anchor);
				popup.setOnMenuItemClickListener(Choose_Project_Name.this);
				popup.inflate(R.menu.popup_project_name);
				popup.show();
			}
		});

		final Handler delayHandler = new Handler();

		Search_EditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Search one second after the last keystroke
				delayHandler.removeCallbacksAndMessages(null);
				// For example, typing "a" and then "b" 300 ms later cancels the first post. Only
				// one request, for "ab", runs 1000 ms after the "b".
				delayHandler.postDelayed(new Runnable() {
					public void run() {
						// A new search starts from the first page, so the skip offset and inloop
						// return to 0.
						Skipvalue = 0;
						inloop = 0;
						getcompanysearch = Search_EditText.getText().toString();

						if (CheckInetenetConnection()) {
							Name_all();

						} else {
							Internet_alert();
						}
					}
				}, 1000);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		if (CheckInetenetConnection()) {
			Name_all();

		} else {
			Internet_alert();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		// Changing the filter keeps the current search text and skip offset. Only StatusID and the
		// header label change before the reload.
		switch (item.getItemId()) {
		case R.id.item_all:
			StatusID = "100";
			textStatusBar.setText("All Projects");
			Name_all();
			return true;
		case R.id.item_awarded:
			StatusID = "101";
			textStatusBar.setText("Awarded Projects");
			Name_all();
			return true;

		default:
			// Unknown items are reported as handled without any action.
			return true;
		}

	}

	public void show_data() {

		// The adapter's row count comes from the size of the id list at this moment, not from
		// Recordcount.
		count = ProjectId_array.size();
		System.out.println("count id+++++" + count);

		System.out.println("Skipvalue show ++++" + Skipvalue);
		System.out.println("Recordcount show+++++" + Recordcount);

		listView.removeAllViewsInLayout();

		listView.setAdapter(new ImageAdapter(this));
		// This scrolls to row Skipvalue after each load, and a new search resets Skipvalue to 0.
		listView.setSelection(Skipvalue);
	}

	// ---------------- Check Inetenet connection ----------------
	/**
	 * this method check the internet connection if device has good internet it
	 * return true or else it return false.
	 * */

	public boolean CheckInetenetConnection() {
		ConnectivityManager ConnectMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = ConnectMgr.getActiveNetworkInfo();
		if (activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	// ---------------- Internet Connection Alert ----------------
	/**
	 * this method called when internet connection problem raise show alert
	 * dialog of Internet Connection problem
	 * **/
	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(
				Choose_Project_Name.this).create();
		// Touching outside cannot dismiss this dialog. The OK button closes it because AlertDialog
		// buttons dismiss by default.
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
	 * Only the first request shows the blocking progress dialog. handler clears this flag after
	 * dismissing it, so later searches and filter changes reload without one.
	 */
	boolean firstLoad = true;

	public void Name_all() {

		if (firstLoad) {
			progressDialog = ProgressDialog.show(Choose_Project_Name.this, "",
					"Please wait...");
		}
		final Thread thread = new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}

		};
		// The Thread is used only as a Runnable. The executor calls its run on its single worker
		// thread, so requests run one at a time in the order they were queued.
		suggThread.execute(thread);

	}

	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (firstLoad) {

				progressDialog.dismiss();

				firstLoad = false;

			}

			progressBar_search.setVisibility(View.INVISIBLE);

			try {
				JSONObject root = new JSONObject(response);
				System.out.println("Full response is.." + response);
				status = root.getString("Type");
				message = root.getString("Message");
				code = root.getString("Code");

				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// On a "Failed" or "error" Type the lists are left as they were, so show_data
				// redraws the previous rows before the server message appears. runOnUiThread runs
				// the block at once, since handler is already on the UI thread.
				if (status.equals("Failed") || status.equals("error")) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Recordcount = 0;
							show_data();

							AlertDialog alertDialog = new AlertDialog.Builder(
									Choose_Project_Name.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							alertDialog.show();

						}
					});

				} else {
					// Each successful response replaces the current rows instead of appending to
					// them.
					ProjectName_array.clear();
					ProjectId_array.clear();
					arrayVideoURL.clear();
					arrayVersions.clear();
					JSONObject load = root.getJSONObject("Payload");
					// arrayDrawers holds all drawer objects
					ConstantClass.arrayDrawers = root.getJSONArray("Drawers");
					System.out.println("arraydrawers "
							+ ConstantClass.arrayDrawers.toString());
					JSONArray results = load.getJSONArray("Results");
					// recordcount arrives as a string, so a non-numeric value throws
					// NumberFormatException into the catch below.
					Recordcount = Integer.parseInt(load
							.getString("recordcount"));

					System.out.println("Record count++" + Recordcount);
					// A missing key in any result throws mid-loop. That leaves the lists partly
					// filled and the view not redrawn, and the catch shows the server error.
					for (int i = 0; i < results.length(); i++) {
						JSONObject jsonobject = results.getJSONObject(i);
						ProjectId_array.add(jsonobject.getString("bid_id"));
						arrayVideoURL.add(jsonobject.getString("videourl"));
						ProjectName_array.add(jsonobject
								.getString("bid_name"));
						HashMap<String, String> versionsObject = new HashMap<String, String>();
						JSONObject versionsArray = jsonobject.getJSONObject("versions");
						versionsObject.put("minutes", versionsArray.getString("minutes"));
						versionsObject.put("daily_log", versionsArray.getString("daily_log"));
						versionsObject.put("rfi", versionsArray.getString("rfi"));

						arrayVersions.add(versionsObject);

						System.out.println("videourl is.."
								+ jsonobject.getString("videourl")
								+ "Name is: " + jsonobject.getString("bid_name"));

						System.out.println("Company Id+++++++++"
								+ jsonobject.getString("bid_id"));
					}
					// The check is case-sensitive. Any Type other than exactly "ok", "Failed" or
					// "error" fills the lists without refreshing the view.
					if (status.equals("ok")) {
						show_data();
					}
				}

			} catch (Exception e) {
				// Also reached when getHttpResponse set response to null, because parsing null
				// throws.
				System.out.println("Error on login" + e);

				AlertDialog alertDialog = new AlertDialog.Builder(
						Choose_Project_Name.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show();
			}
		}

	};

	public void getHttpResponse() {
		try {
			URL url = new URL(ConstantClass.ProjectName_url);
			System.out.println("-------- Calling projectName_url");
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			// Enabling output makes the connection send the form body as a POST.
			connection.setDoOutput(true);
			OutputStreamWriter writer = new OutputStreamWriter(connection
					.getOutputStream());
			PrefrenceData preferenceData = new PrefrenceData();
			String loginId = preferenceData.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());

			// Only bid_name is URL-encoded. For example, a search for "a b" with default values
			// sends statusid=100&bid_name=a+b&gc_login_id=<id>&Skip=0&Limit=25.
			String data = "statusid=" + StatusID + "&bid_name="
					+ URLEncoder.encode(getcompanysearch, "UTF-8") + "&gc_login_id=" + loginId + "&Skip="
					+ Skipvalue + "&Limit=" + LimitValue;
			System.out.println("daya string choose project name is...." + data);

			writer.write(data);

			writer.flush();

			Log.e("companysearch", "is.." + getcompanysearch);
			StringBuffer stringBuffer = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			String line;
			while ((line = br.readLine()) != null) {
				stringBuffer.append(line);
			}
			writer.close();
			br.close();

			System.out.println("Choose project name response "
					+ stringBuffer.toString());
			response = stringBuffer.toString();
		} catch (Exception e) {
			// Clearing response makes handler fail at parsing instead of reusing the previous
			// payload.
			response = null;
			e.printStackTrace();
		}
	}

	class ViewHolder {
		TextView textcompany;
		int id;
	}

	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View mView = convertView;
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_list_show, null);

				holder.textcompany = (TextView) convertView
						.findViewById(R.id.textname);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

				convertView = mView;
			}
			// The position doubles as the view id so the click listener can find its row. For
			// example, a tap on row 4 reads index 4 from each parallel list.
			holder.textcompany.setId(position);
			holder.textcompany.setText(ProjectName_array.get(position));
			holder.textcompany.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int idbtn = v.getId();

					String get_user_id = ProjectId_array.get(idbtn);
					String projectName = ProjectName_array.get(idbtn);
					String projectURL = arrayVideoURL.get(idbtn);
					HashMap<String, String> versionObj = arrayVersions.get(idbtn);
					String dailyLogVersionString = versionObj.get("daily_log");
					// The version is compared as text against "2". The map always holds a
					// daily_log entry, because parsing throws when it is missing.
					if(dailyLogVersionString.equals("2")){
						ConstantClass.dailyLogVersion = 2;
					}else{
						//Defaulting to 1 (no matter what)
						ConstantClass.dailyLogVersion = 1;
					}

					System.out.println("Bid ID+++++" + get_user_id);

					Intent intent = new Intent(v.getContext(),
							Choose_Project_Work.class);

					intent.putExtra("video", projectURL);

					// These statics, together with the PREF_BIDID and "projectName" preferences,
					// hold the chosen project for the screens opened next. The video URL travels
					// only as the "video" extra.
					ConstantClass.DAILY_LOGS_BIDID = get_user_id.toString();

					ConstantClass.DAILY_LOGS_PROJECTNAME = projectName;

					PrefrenceData preferenceData = new PrefrenceData();
					boolean issaved = preferenceData.savePrefrenceData(
							ConstantClass.PREF_BIDID, get_user_id.toString(),
							Choose_Project_Name.this);

					preferenceData.savePrefrenceData("projectName", projectName, Choose_Project_Name.this);

					System.out.println("BIDID Session Save in Pref " + issaved);

					// The logged text is the row's visible label, which holds the same project
					// name stored above.
					PaskrLog.addText(
							"Selected Project "
									+ holder.textcompany.getText().toString(),
							getApplicationContext());

					startActivity(intent);
				}
			});

			holder.id = position;
			return convertView;
		}
	}

	Handler guiThread;
	ExecutorService suggThread;
	Runnable updateTask;

	/**
	 * Creates the single-thread executor that Name_all submits to, plus a main-thread Handler and
	 * a request task used by AutoSearch.
	 */
	private void initThreading() {

		guiThread = new Handler();
		suggThread = Executors.newSingleThreadExecutor();

		updateTask = new Runnable() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		};
	}

	private void AutoSearch(long timeout) {
		progressBar_search.setVisibility(View.VISIBLE);
		guiThread.removeCallbacks(updateTask);
		guiThread.postDelayed(updateTask, timeout);
	}
}
