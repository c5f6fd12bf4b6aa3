/*
 * Shows a list of trade names loaded from a server and lets the user search it, opening
 * Trade_Company for a tapped row. On start, Name_all runs getHttpResponse on a plain thread and
 * hands the stored response to handler, which fills trade_name_array and trade_id_array. Typing in
 * the search box schedules a DataAsyncTask after a pause, or runs it at once on the keyboard's
 * search action, and its result fills the temp arrays. The shared field count must be set before
 * either adapter is attached, which show_data and show_searchdata do. Other buttons open the
 * sibling search screens or Home.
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

public class Trade_Name extends Activity {
	Button search_name_but, search_company_but, search_trade_but,
			search_project_but;
	EditText Search_EditText;
	ProgressBar progressBar_search;
	ProgressDialog progressDialog;
	/**
	 * Sent as the tradename field by getHttpResponse on the initial load; nothing in this class
	 * assigns it, so that request carries an empty trade name.
	 */
	String getTradesearch = "";
	int SCREEN_WIDTH;
	protected static String Get_User_Id;
	/**
	 * Skipvalue is the Skip offset of the initial request and the row show_data scrolls to;
	 * nothing here changes it from 0.
	 */
	int Skipvalue = 0, inloop = 0, changeMethod = 0;
	String response;
	String LimitValue = "25";

	String status, message, code;

	ListView listView;

	Button btnLoadMore, btnCancel;
	Button load_more;
	/**
	 * Latest search task; searchStart cancels it while it is still running before starting a newer
	 * one.
	 */
	private DataAsyncTask task;
	private int Recordcount;
	/**
	 * Row count read by getCount in both adapters, so it must match the array the current adapter
	 * reads from.
	 */
	private int count;

	ExecutorService suggThread;
	Handler guiThread;
	Handler searchHandler;
	Runnable updateTask;
	Runnable searchRunnable;

	/**
	 * trade_name_array and trade_id_array are parallel lists, so the same index gives a trade's
	 * name and id; they hold the full list.
	 */
	ArrayList<String> trade_name_array = new ArrayList<String>();
	ArrayList<String> trade_id_array = new ArrayList<String>();
	/**
	 * Parallel name and id lists for the latest search result, shown by SearchImageAdapter.
	 */
	ArrayList<String> temptrade_name_array = new ArrayList<String>();
	ArrayList<String> temptrade_id_array = new ArrayList<String>();
	/**
	 * Set true when a DataAsyncTask is built and false in onPostExecute, so searchStart only
	 * cancels a task still in flight.
	 */
	Boolean isRunning = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trade_name);
		
		// Created on the main thread, so posted searches run on the UI thread, where reading the
		// EditText and starting an AsyncTask are allowed.
		searchHandler = new Handler();

	
		// Only printed; nothing else in this class reads SCREEN_WIDTH.
		SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		System.out.println("SCREEN_WIDTH===" + SCREEN_WIDTH);

		trade_name_array.clear();
		trade_id_array.clear();

		ImageButton btnHomePage = (ImageButton) findViewById(R.id.home_btn);

		search_name_but = (Button) findViewById(R.id.search_name_btn);
		search_company_but = (Button) findViewById(R.id.search_company_btn);
		search_trade_but = (Button) findViewById(R.id.search_trade_btn);
		search_project_but = (Button) findViewById(R.id.search_project_btn);
		Search_EditText = (EditText) findViewById(R.id.Search_EditText);
		progressBar_search = (ProgressBar) findViewById(R.id.progressBar_search);
		progressBar_search.setVisibility(View.INVISIBLE);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Clearing the text fires afterTextChanged with length 0, which drops any pending
				// delayed search; show_data then reattaches the full list and hides this button.
				hideKeyboard(view);
				Search_EditText.setText("");
				show_data();
			}
		});

		search_company_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentForPage = new Intent(v.getContext(),
						Company_Name.class);
				startActivity(intentForPage);
			}
		});

		search_name_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentForPage = new Intent(v.getContext(),
						Name_Contacts.class);
				startActivity(intentForPage);
			}
		});

		search_project_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentForPage = new Intent(v.getContext(),
						Project_Status.class);
				startActivity(intentForPage);
			}
		});

		Search_EditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				// A non-empty box restarts the delay before searching, while an emptied box
				// cancels the pending search, leaving the current list as it is.
				if(Search_EditText.getText().length() > 0)
				{
					searchStart();
				}
				else {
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

		Search_EditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The keyboard's search action searches at once without the delay, and
						// whitespace-only input is rejected with a toast.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							hideKeyboard(v);
							
							if (Search_EditText.getText().toString().trim().length() > 0) {
								
								String mStr = Search_EditText.getText().toString();
								task = new DataAsyncTask(Trade_Name.this, mStr);
								task.execute();
							}
							else {
								Toast.makeText(Trade_Name.this, "Please enter some keyword", Toast.LENGTH_SHORT).show();
							}
							
							return true;
						}
						return false;
					}
				});

		listView = (ListView) findViewById(R.id.list);

		// The full list is fetched only when a network is up; otherwise only an alert is shown and
		// the list stays empty.
		boolean isconnected = CheckInetenetConnection();

		if (isconnected) {
			Name_all();
		} else {
			Internet_alert();
		}

		btnHomePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentForPage = new Intent(v.getContext(), Home.class);
				startActivity(intentForPage);
			}
		});
	}

	public void show_data() {
		btnCancel.setVisibility(View.GONE);
		// Count is set before the adapter is attached because the new ImageAdapter reads it in
		// getCount.
		count = trade_id_array.size();
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(Trade_Name.this));
		listView.setSelection(Skipvalue);
	}

	public void show_searchdata() {
		btnCancel.setVisibility(View.VISIBLE);
		count = temptrade_id_array.size();
		listView.removeAllViewsInLayout();
		listView.setAdapter(new SearchImageAdapter(Trade_Name.this));
	}

	/**
	 * Binds rows from trade_name_array; rows are counted by the shared count field, not by the
	 * array size.
	 */
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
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

			// Rows are recycled: a new view is inflated only when none is passed in, and its
			// holder is kept in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_list_show, null);

				holder.textcompany = (TextView) convertView
						.findViewById(R.id.textname);
				convertView.setTag(holder);
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The row position is stored as the TextView's id, and the click listener reads it
			// back to index the parallel arrays.
			holder.textcompany.setId(position);
			holder.textcompany.setText(trade_name_array.get(position));

			// The listener is set again on every bind, so a recycled row opens the trade now shown
			// in it rather than the one it showed before.
			holder.textcompany.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int data = v.getId();
					String TradeId = trade_id_array.get(data);
					String TradeName = trade_name_array.get(data);
					System.out.println("Company Name+++++" + TradeName);

					Intent intent = new Intent(v.getContext(),
							Trade_Company.class);
					intent.putExtra("TradeID", TradeId);
					intent.putExtra("TradeName", TradeName);
					startActivity(intent);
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
	 * Same row layout and recycling as ImageAdapter, but reads the temp arrays filled by a search.
	 */
	public class SearchImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public SearchImageAdapter(Context context) {
			mContext = context;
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
			}

			else {
				holder = (ViewHolder1) convertView.getTag();
			}

			holder.textcompany.setId(position);
			holder.textcompany.setText(temptrade_name_array.get(position));

			holder.textcompany.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int data = v.getId();
					String TradeId = temptrade_id_array.get(data);
					String TradeName = temptrade_name_array.get(data);
					System.out.println("Company Name+++++" + TradeName);

					Intent intent = new Intent(v.getContext(),
							Trade_Company.class);
					intent.putExtra("TradeID", TradeId);
					intent.putExtra("TradeName", TradeName);
					startActivity(intent);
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

	// Runs the search 1.5 s after the last text change, cancelling a search still running
	private void searchStart() {
		searchHandler.removeCallbacks(searchRunnable);
		searchRunnable = new Runnable() {
			@Override
			public void run() {
				// A search still running is cancelled so its older result cannot arrive after the
				// newer one.
				if (isRunning && task != null) {
					task.cancel(true);
				}
				String mStr = Search_EditText.getText().toString();
				task = new DataAsyncTask(Trade_Name.this, mStr);
				task.execute();
			}
		};
		// For example, typing "el" and then "ele" within 1.5 s removes the first runnable, so only
		// one search for "ele" runs, 1.5 s after the last change.
		searchHandler.postDelayed(searchRunnable, 1500);
	}

	public boolean CheckInetenetConnection() {

		final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		// A connection that is still being set up also counts as online.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}

	}

	public void Internet_alert() {
		AlertDialog alert1 = new AlertDialog.Builder(this).create();
		alert1.setCanceledOnTouchOutside(false);
		alert1.setMessage(" Please check your internet connection. Please try again ");
		alert1.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert1.show();
	}

	/**
	 * Created on the main thread, so handleMessage runs there after Name_all's worker thread has
	 * stored response.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			/**
			 * Remove our Progress Dialog.
			 */
			progressDialog.dismiss();
			progressBar_search.setVisibility(View.INVISIBLE);
			try {

				// Any parse failure or missing key, including a response that never arrived, falls
				// through to the catch below.
				JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getString("Type");
				message = jsonObject.getString("Message");
				code = jsonObject.getString("Code");
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// "Failed" and "error" both reset Recordcount and redraw the current list before
				// showing the server's message.
				if ((status.equals("Failed")) | (status.equals("error"))) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Recordcount = 0;
							show_data();

							AlertDialog alertDialog = new AlertDialog.Builder(
									Trade_Name.this).create();

							alertDialog.setMessage(message);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {

										}
									});
							alertDialog.show();
						}
					});

				} else {

					JSONObject object = jsonObject.getJSONObject("Payload");
					JSONArray projectArray = object.getJSONArray("Results");

					// Recordcount comes from the payload as a string and is parsed to an int.
					Recordcount = Integer.parseInt(object
							.getString("recordcount"));
					System.out.println("Record count++" + Recordcount);

					System.out.print("total size array++" + projectArray.length());
					

					// Results are appended without clearing, so the arrays grow by one entry per
					// result each time this runs.
					for (int i = 0; i < projectArray.length(); i++) {
						JSONObject resultObject = projectArray.getJSONObject(i);

						trade_name_array.add(resultObject.getString("trade_name"));
						trade_id_array.add(resultObject.getString("trade_id"));
						System.out.println("Trade Id+++++++++" + resultObject.getString("trade_id"));
					}

					// The list is redrawn only when Type is exactly "ok"; any other value still
					// fills the arrays but leaves the display unchanged.
					if (status.equals("ok")) {
						show_data();
					}

				}

			}

			catch (Exception e) {
				// Any exception while parsing or redrawing ends here with a generic server alert.
				System.out.println("Error on login" + e);

				final AlertDialog alertDialog = new AlertDialog.Builder(
						Trade_Name.this).create();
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
	 * The progress dialog is shown before the thread starts and is dismissed by handler once the
	 * request has finished.
	 */
	public void Name_all() {
		progressDialog = ProgressDialog.show(Trade_Name.this, "", "Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse();
				// The message is sent whether or not the request succeeded, so handler always
				// dismisses the dialog.
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	public void getHttpResponse() {

		try {

			// Posts form-style fields to the trade name endpoint; setDoOutput makes the connection
			// send the written body.
			String url = ConstantClass.tradeName_url;
			URL object = new URL(url);

			URLConnection con = null;

			con = object.openConnection();
			con.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(
					con.getOutputStream());

			PrefrenceData prefrenceData = new PrefrenceData();
			String userId = prefrenceData.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, this.getApplicationContext());

			// The user id comes from stored preferences on each call; tradename is written here
			// without URL encoding, unlike in DataAsyncTask.
			wr.write("tradename=" + getTradesearch + "&"
					+ "gc_login_id=" + userId + "&Skip="
					+ Skipvalue + "&Limit=");

			wr.flush();

			StringBuffer sb = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					con.getInputStream()));

			String line = "";
			// readLine strips line breaks, so a multi-line reply is joined into one string before
			// JSON parsing.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			wr.close();
			br.close();

			System.out.println("Response++" + sb.toString());

			// The result is passed to handler through this field; on any exception it keeps its
			// earlier value.
			response = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The back key returns false without calling the superclass, so it does not go through the
	 * Activity's own back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Runs one search request off the UI thread under a non-cancelable progress dialog and puts
	 * the results into the temp arrays.
	 */
	public class DataAsyncTask extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;
		private String key;
		private Context ctx;

		public DataAsyncTask(Context ctx, String key) {
			this.ctx = ctx;
			this.key = key;
			// isRunning is set at construction, before execute, so a search posted right after
			// this already sees the task as running.
			isRunning = true;

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String url = ConstantClass.tradeName_url;
				URL object = new URL(url);
				URLConnection con = object.openConnection();

				con.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(
						con.getOutputStream());

				PrefrenceData prefrenceData = new PrefrenceData();
				String userId = prefrenceData.getPrefrenceData(
						ConstantClass.PREF_LOGINUSERID, getApplicationContext());

				// The key is URL-encoded and the window is fixed at Skip 0 and Limit 50; for key
				// "a b" the body is tradename=a+b, then the stored user id, Skip=0 and Limit=50.
				wr.write("tradename=" + URLEncoder.encode(key, "UTF-8") + "&" + "gc_login_id=" + userId
						+ "&Skip=" + 0 + "&Limit=" + 50);

				wr.flush();

				StringBuffer sb = new StringBuffer();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						con.getInputStream()));

				String line = "";
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				wr.close();
				br.close();
				return sb.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null is returned on any failure, and onPostExecute then tries to parse it.
			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if (pd != null || pd.isShowing()) {
				pd.dismiss();
			}

			// Cleared before parsing, so a failed parse still lets the next search run without a
			// cancel.
			isRunning = false;

			try {
				JSONObject jsonObject = new JSONObject(response);

				status = jsonObject.getString("Type");
				message = jsonObject.getString("Message");
				code = jsonObject.getString("Code");

				if ((status.equals("Failed")) | (status.equals("error"))) {

					// A failed search empties the box, which through the text watcher drops any
					// pending search.
					Search_EditText.setText("");
					final AlertDialog alertDialog = new AlertDialog.Builder(
							Trade_Name.this).create();

					alertDialog.setMessage(message);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertDialog.show();
				} else {

					// The temp lists are cleared only on a non-failure reply, so each search
					// result replaces the previous one.
					temptrade_name_array.clear();
					temptrade_id_array.clear();

					JSONObject object = jsonObject.getJSONObject("Payload");
					JSONArray projectArray = object.getJSONArray("Results");

					for (int i = 0; i < projectArray.length(); i++) {
						JSONObject resultObject = projectArray.getJSONObject(i);

						
						temptrade_name_array.add(resultObject.getString("trade_name"));
						temptrade_id_array.add(resultObject.getString("trade_id"));
					}

					// As with the full list, only Type "ok" shows the results and the Cancel
					// button.
					if (status.equals("ok")) {
						show_searchdata();
					}

				}

			}

			catch (Exception e) {
				e.printStackTrace();

				final AlertDialog alertDialog = new AlertDialog.Builder(
						Trade_Name.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				alertDialog.show();

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is built against the activity passed in and cannot be dismissed by the
			// user, so input is blocked until the task finishes or is cancelled.
			pd = new ProgressDialog(ctx);
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			pd.show();
		}
	}
}
