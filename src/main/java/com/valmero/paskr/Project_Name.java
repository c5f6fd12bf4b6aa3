/*
 * Shows a paged list of project names for the status passed in the launching intent, and lets the
 * user narrow it with a search box. Paged loads run through Name_all, which calls getHttpResponse
 * on a worker thread; the raw reply travels in the response field to the main-thread handler,
 * which appends rows and calls show_data. Searches go through searchStart's 1.5 s delay, or the
 * keyboard search key, into DataAsyncTask, which refills the temp lists and calls show_searchdata.
 * Both adapters read the shared count field, so it must be set before an adapter is installed.
 * Tapping a row opens Project_Contacts with that row's bid_id and bid_name.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class Project_Name extends Activity {
	EditText Search_EditText;
	ProgressDialog progressDialog;
	Button search_name_but, btnCancel;
	Button search_company_but, search_trade_but,
			search_project_but, btnLoadMore;
	Button load_more;
	ProgressBar progressBar_search;
	ListView listView;
	/**
	 * StatusID is sent as statusid in every request, and StatusName is shown as the screen title;
	 * both are read from the launching intent's extras.
	 */
	String StatusID = "", StatusName = "";
	/**
	 * Row count reported by whichever adapter is installed; show_data and show_searchdata set it
	 * to the size of the list they display.
	 */
	private int count;
	private DataAsyncTask task;
	private String serachKey;
	int SCREEN_WIDTH;
	/**
	 * Page size sent as Limit; the paging arithmetic below assumes the same 25.
	 */
	String LimitValue = "25";

	/**
	 * response carries the server reply from the worker thread in getHttpResponse to the handler;
	 * it is null when the request fails.
	 */
	String response, status, message, code;
	protected static String Get_User_Id;
	String getcompanysearch = "";
	/**
	 * ProjectName_array and ProjectId_array are parallel, so index i in both refers to the same
	 * project, and they grow by one page per load; the temp_ pair holds only the latest search
	 * result.
	 */
	ArrayList<String> ProjectName_array = new ArrayList<String>();
	ArrayList<String> ProjectId_array = new ArrayList<String>();
	ArrayList<String> temp_ProjectName_array = new ArrayList<String>();
	ArrayList<String> temp_ProjectId_array = new ArrayList<String>();

	/**
	 * Offset of the first record of the newest page, advanced by 25 on each load-more click.
	 */
	int Skipvalue = 0;
	/**
	 * Total reported by the server in Payload.recordcount; it is zero until the first page arrives
	 * and is reset to 0 when the server reports failure.
	 */
	private int Recordcount;
	/**
	 * Number of extra pages loaded so far, compared against Recordcount / 25 to stop paging.
	 */
	int inloop = 0;
	int changeMethod = 0;
	ExecutorService suggThread;
	Handler guiThread;
	Runnable updateTask;
	Handler searchHandler;
	Runnable searchRunnable;
	/**
	 * True from the moment a DataAsyncTask is constructed until its onPostExecute runs.
	 */
	Boolean isRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.project_name);

		// Created on the main thread, so the delayed search runnables also run there and may touch
		// views.
		searchHandler = new Handler();

		SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		System.out.println("SCREEN_WIDTH===" + SCREEN_WIDTH);

		ProjectName_array.clear();
		ProjectId_array.clear();

		StatusID = getIntent().getStringExtra("StatusID");
		StatusName = getIntent().getStringExtra("StatusName");

		System.out.println("project Status Id++++" + StatusID);

		ImageButton Imgbtn = (ImageButton) findViewById(R.id.home_btn);

		search_name_but = (Button) findViewById(R.id.search_name_btn);
		search_company_but = (Button) findViewById(R.id.search_company_btn);
		search_trade_but = (Button) findViewById(R.id.search_trade_btn);
		search_project_but = (Button) findViewById(R.id.search_project_btn);

		Search_EditText = (EditText) findViewById(R.id.Search_EditText);

		TextView copmany_name_text = (TextView) findViewById(R.id.company_name_text);
		copmany_name_text.setText(StatusName);
		progressBar_search = (ProgressBar) findViewById(R.id.progressBar_search);
		progressBar_search.setVisibility(View.INVISIBLE);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the TextWatcher with an empty box, which drops any
				// pending delayed search; then the paged list is shown again and the cancel button
				// is hidden.
				hideKeyboard(v);
				Search_EditText.setText("");
				temp_ProjectName_array.clear();
				temp_ProjectId_array.clear();

				show_data();
			}
		});
		search_trade_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent tradeintent = new Intent(v.getContext(), Trade_Name.class);
				startActivity(tradeintent);

			}
		});

		search_name_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent tradeintent = new Intent(v.getContext(), Name_Contacts.class);
				startActivity(tradeintent);

			}
		});

		search_company_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent tradeintent = new Intent(v.getContext(), Company_Name.class);
				startActivity(tradeintent);

			}
		});

		// Every non-empty edit reschedules the delayed search; emptying the box only drops the
		// pending one and leaves the current list on screen.
		Search_EditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (Search_EditText.getText().length() > 0) {
					searchStart();
				} else {
					searchHandler.removeCallbacks(searchRunnable);

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		Search_EditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard search key starts a search at once instead of waiting for the
				// delay; whitespace-only input is rejected, but non-empty text is sent untrimmed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					hideKeyboard(v);

					if (Search_EditText.getText().toString().trim().length() > 0) {
						String searchText = Search_EditText.getText().toString();

						task = new DataAsyncTask(Project_Name.this, searchText);
						task.execute();

					}

					else {
						Toast.makeText(Project_Name.this,
								"Please enter some keyword", Toast.LENGTH_SHORT)
								.show();
					}
					return true;
				}
				return false;
			}
		});

		listView = (ListView) findViewById(R.id.list);

		// The load-more footer is added before any adapter is set, which older Android versions
		// require for list footers.
		btnLoadMore = new Button(this);
		btnLoadMore.setText("Load 25 more");
		btnLoadMore.setBackgroundColor(Color.WHITE);
		btnLoadMore.setTypeface(null, Typeface.BOLD);
		btnLoadMore.setTextSize(20);
		listView.addFooterView(btnLoadMore);

		if (CheckInetenetConnection()) {
			Name_all();
		} else {
			Internet_alert();
		}
		btnLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example with Recordcount 60: submitCount is 2, so clicks request Skip 25 and
				// then Skip 50, and a third click does nothing; show_data has already hidden the
				// button by then, because 50 + 25 is not below 60.
				int submitCount = Recordcount / 25;

				if (inloop < submitCount) {
					inloop = inloop + 1;
					Skipvalue = Skipvalue + 25;
					System.out.println("Skip value+++++++++" + Skipvalue);
					if (CheckInetenetConnection()) {
						Name_all();
					} else {
						// The offset and page counter are rolled back so that a later click asks
						// for the same page again.
						inloop = inloop - 1;
						Skipvalue = Skipvalue - 25;
						Internet_alert();
					}
				}
			}
		});
		Imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(v.getContext(), Home.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * Rebuilds the adapter over all accumulated rows and scrolls to the first row of the newest
	 * page; for example, Skipvalue 25 selects position 25.
	 */
	public void show_data() {
		btnCancel.setVisibility(View.GONE);
		count = ProjectId_array.size();
		if ((Skipvalue + 25) < Recordcount) {
			btnLoadMore.setVisibility(View.VISIBLE);
		} else {
			btnLoadMore.setVisibility(View.GONE);
		}
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this));
		listView.setSelection(Skipvalue);
	}

	/**
	 * The footer is hidden in search mode because search results are never paged.
	 */
	public void show_searchdata() {
		btnCancel.setVisibility(View.VISIBLE);
		btnLoadMore.setVisibility(View.GONE);
		count = temp_ProjectId_array.size();
		listView.removeAllViewsInLayout();
		listView.setAdapter(new SearchImageAdapter(this));
	}

	/**
	 * Binds rows from ProjectName_array, and on click opens the matching entry of ProjectId_array.
	 */
	public class ImageAdapter extends BaseAdapter {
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

			// Rows are inflated only when there is no recycled view; otherwise the holder stored
			// in the view's tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_list_show, null);
				holder.textcompany = (TextView) convertView
						.findViewById(R.id.textname);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// the row position is kept as the view id for the click handler
			holder.textcompany.setId(position);
			holder.textcompany.setText(ProjectName_array.get(position));
			// The listener is set again on every bind, so a recycled row always opens the project
			// at its current position.
			holder.textcompany.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int Id = v.getId();

					// The id is looked up in the lists at click time, so it reflects their
					// contents when the row is tapped.
					String bid_id = ProjectId_array.get(Id);
					String bid_name = ProjectName_array.get(Id);
					System.out.println("Bid ID+++++" + bid_id);
					Intent searchintent = new Intent(v.getContext(),
							Project_Contacts.class);
					searchintent.putExtra("bid_id", bid_id);
					searchintent.putExtra("bid_name", bid_name);
					startActivity(searchintent);
				}
			});
			holder.id = position;
			return convertView;
		}
	}

	class ViewHolder {
		TextView textcompany;
		int id;
	}

	/**
	 * Same row binding as ImageAdapter, but over temp_ProjectName_array and temp_ProjectId_array,
	 * so it shows only the latest search result.
	 */
	public class SearchImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public SearchImageAdapter(Context c) {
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
			ViewHolder1 holder;

			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_list_show, null);
				holder.textcompany = (TextView) convertView
						.findViewById(R.id.textname);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}

			// the row position is kept as the view id for the click handler
			holder.textcompany.setId(position);
			holder.textcompany.setText(temp_ProjectName_array.get(position));
			holder.textcompany.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int Id = v.getId();

					String bid_id = temp_ProjectId_array.get(Id);
					String bid_name = temp_ProjectName_array.get(Id);
					System.out.println("Bid ID+++++" + bid_id);
					Intent searchintent = new Intent(v.getContext(),
							Project_Contacts.class);
					searchintent.putExtra("bid_id", bid_id);
					searchintent.putExtra("bid_name", bid_name);
					startActivity(searchintent);
				}
			});
			holder.id = position;
			return convertView;
		}
	}

	class ViewHolder1 {
		TextView textcompany;
		int id;
	}

	// runs the search 1.5 s after the last text change
	private void searchStart() {
		// Removing the previous runnable means only the last edit within the window fires; typing
		// "abc" quickly sends a single request for "abc".
		searchHandler.removeCallbacks(searchRunnable);
		searchRunnable = new Runnable() {

			public void run() {
				// A search still in flight is cancelled before the new task is built, because the
				// new task's constructor sets isRunning to true again.
				if (isRunning && task != null) {
					task.cancel(true);
				}
				String searchText = Search_EditText.getText().toString();

				task = new DataAsyncTask(Project_Name.this, searchText);
				task.execute();

			}
		};
		searchHandler.postDelayed(searchRunnable, 1500);
	}

	/**
	 * POSTs one search to the project endpoint off the main thread, then on the main thread
	 * replaces the temp lists and shows them while a progress dialog blocks input.
	 */
	public class DataAsyncTask extends AsyncTask<Void, Void, String> {

		private Context ctx;
		private String key;
		ProgressDialog pd;

		public DataAsyncTask(Context ctx, String key) {
			this.ctx = ctx;
			this.key = key;
			// Set in the constructor, so searchStart already sees the flag before execute is
			// called.
			isRunning = true;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {

				URL url = new URL(ConstantClass.ProjectName_url);

				URLConnection conn = url.openConnection();
				// Enabling output makes the request a POST whose body is the form string written
				// below.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());

				String get_login_id = new PrefrenceData().getPrefrenceData(
						ConstantClass.PREF_LOGINUSERID,
						getApplicationContext());

				// Only the search key is URL-encoded. The other values are sent exactly as they
				// are held. The search starts at the first match (Skip 0) with the paged list's
				// Limit.
				String data = "statusid=" + StatusID + "&bid_name="
						+ URLEncoder.encode(key, "UTF-8")
						+ "&gc_login_id=" + get_login_id + "&Skip=0"
						+ "&Limit=" + LimitValue;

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

				// Output the response
				wr.close();
				rd.close();
				System.out.println("Response++" + answer.toString());
				return answer.toString();

			} catch (Exception e) {
				e.printStackTrace();
				// A null result cannot be parsed in onPostExecute, so the user sees the "Server
				// not found" alert.
				return null;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pd != null || pd.isShowing()) {
				pd.dismiss();
			}
			// Cleared so that the next delayed search does not try to cancel a finished task.
			isRunning = false;

			try {

				JSONObject mainJson = new JSONObject(result);
				// parse first level
				status = mainJson.getString("Type");
				message = mainJson.getString("Message");
				code = mainJson.getString("Code");

				// If required details does not found in json
				if (status.equals("Failed") || status.equals("error")) {
					Search_EditText.setText("");
					AlertDialog alertDialog2 = new AlertDialog.Builder(
							Project_Name.this).create();
					alertDialog2.setMessage(message);

					alertDialog2.setButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					alertDialog2.show();

				}

				// required details found in json
				else {

					// Cleared before filling so that results from an earlier search never mix with
					// the current ones.
					temp_ProjectId_array.clear();
					temp_ProjectName_array.clear();

					// Parse detail of Payload at level two
					JSONObject pay_load = mainJson.getJSONObject("Payload");
					// parse results from Payload
					JSONArray Results = pay_load.getJSONArray("Results");

					for (int curr = 0; curr < Results.length(); curr++) {
						JSONObject obj = Results.getJSONObject(curr);
						String bid_id = obj.getString("bid_id");
						temp_ProjectId_array.add(bid_id);
						String bid_name = obj.getString("bid_name");
						temp_ProjectName_array.add(bid_name);

					}

					if (status.equals("ok")) {

						show_searchdata();
					}

				}
			} catch (Exception e) {
				// Reached on a null reply, malformed JSON or a missing key.
				System.out.println("Error on login" + e);
				
				AlertDialog alertDialog = new AlertDialog.Builder(
						Project_Name.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				alertDialog.show();
	
		}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dismisses the blocking dialog so that a cancelled search does not leave it on
			// screen.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Please wait...");
			// Not cancelable, so the user waits for this search's result or failure.
			pd.setCancelable(false);
			pd.show();
		}

	}

	/**
	 * Returns true when an active network is connected or connecting; the request itself can still
	 * fail afterwards.
	 */
	public boolean CheckInetenetConnection() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connec.getActiveNetworkInfo() != null
				&& connec.getActiveNetworkInfo().isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}

	}

	public void Internet_alert() {

		AlertDialog alertDialog = new AlertDialog.Builder(Project_Name.this)
				.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog
				.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();

	}

	/**
	 * progressDialog is assigned before the thread starts because the handler dismisses it when
	 * message 0 arrives.
	 */
	public void Name_all() {
		progressDialog = ProgressDialog.show(Project_Name.this, "",
				"Please wait...");
		Thread checkUpdate = new Thread() {
			public void run() {

				getHttpResponse();

				handler.sendEmptyMessage(0);
			}
		};
		checkUpdate.start();
	}

	// -----------------method for the HttpResponse------------------

	public void getHttpResponse() {

		try {
			URL url = new URL(ConstantClass.ProjectName_url);

			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());
			String get_login_id = new PrefrenceData().getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());

			// Skip carries the current page offset; bid_name and the other values are sent exactly
			// as held, without URL encoding.
			String data = "statusid=" + StatusID + "&bid_name="
					+ getcompanysearch + "&gc_login_id=" + get_login_id
					+ "&Skip=" + Skipvalue + "&Limit=" + LimitValue;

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

			// Output the response
			wr.close();
			rd.close();
			System.out.println("Response++" + answer.toString());
			response = answer.toString();

		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}

	}

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and its parsing
	 * may update views directly.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			progressDialog.dismiss();
			progressBar_search.setVisibility(View.INVISIBLE);

			try {

				JSONObject mainJson = new JSONObject(response);
				// parse first level
				status = mainJson.getString("Type");
				message = mainJson.getString("Message");
				code = mainJson.getString("Code");

				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// If required details does not found in json
				if (status.equals("Failed") || status.equals("error")) {
					// The handler already runs on the main thread, so runOnUiThread executes this
					// at once; Recordcount 0 hides the load-more footer, while rows already loaded
					// stay listed.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Recordcount = 0;
							show_data();
							AlertDialog alertDialog2 = new AlertDialog.Builder(
									Project_Name.this).create();
							alertDialog2.setMessage(message);
							alertDialog2.setButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});

							alertDialog2.show();
						}
					});

				}

				// required details found in json
				else {
					// Parse detail of Payload at level two
					JSONObject pay_load = mainJson.getJSONObject("Payload");
					// parse results from Payload
					JSONArray Results = pay_load.getJSONArray("Results");
					// A non-numeric recordcount throws and ends in the "Server not found" alert.
					Recordcount = Integer.parseInt(pay_load
							.getString("recordcount"));
					System.out.println("Record count++" + Recordcount);

					// Rows are appended rather than replaced, so each page extends the list that
					// show_data rebuilds.
					for (int curr = 0; curr < Results.length(); curr++) {
						JSONObject obj = Results.getJSONObject(curr);
						String bid_id = obj.getString("bid_id");
						ProjectId_array.add(bid_id);
						String bid_name = obj.getString("bid_name");
						ProjectName_array.add(bid_name);
						System.out.println("Company Id+++++++++"
								+ obj.getString("bid_id"));
					}

					// Only Type "ok" redraws the list; other non-failure types append rows without
					// showing them until the next show_data call.
					if (status.equals("ok")) {
						show_data();
					}

				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);
				AlertDialog alertDialog = new AlertDialog.Builder(
						Project_Name.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				alertDialog.show();
			}

		}

	};

	/**
	 * Uses the given view's window token, so the view passed in must be attached to this window.
	 */
	private void hideKeyboard(View view) {

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

}
