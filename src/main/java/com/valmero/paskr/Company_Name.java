/*
 * Shows a paged list of company names from a server and lets the user narrow it with a keyword
 * search. On creation, Name_all runs getHttpResponse on a plain thread, which leaves the raw body
 * in the response field and signals handler; handler parses it on the main thread, appends rows to
 * the main parallel lists and calls show_data. The footer button moves Skipvalue forward by 25 and
 * fetches the next page the same way. Typing or the keyboard search action starts DataAsyncTask,
 * whose results replace the temp lists and go to SearchImageAdapter; Cancel goes back to the full
 * list. Both adapters read the shared count field, which show_data and show_searchdata set before
 * attaching an adapter, and tapping a row opens Company_Contacts with that company's id and name.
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
import android.view.Display;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class Company_Name extends Activity {

	Button search_company_but, btnLoadMore,load_more;
	/**
	 * Skipvalue is the offset sent as Skip for the next page, and inloop counts the extra pages
	 * loaded; the load-more button moves both together and rolls both back if the device is
	 * offline.
	 */
	int Skipvalue = 0,inloop=0,changeMethod=0;
	/**
	 * Row count that both adapters report, set from whichever list is about to be shown.
	 */
	private int count;
	/**
	 * Total number of matches from the server's recordcount field; set to 0 on a failed reply so
	 * the load-more button hides.
	 */
	private int Recordcount;
	ListView listView;
	EditText Search_EditText;
	private DataAsyncTask task;
	Runnable updateTask;
	/**
	 * Page size sent as Limit; the load-more arithmetic and button label use the same 25 as
	 * literals.
	 */
	String LimitValue = "25",getcompanysearch="";
	ProgressBar progressBar_search;
	ExecutorService suggThread;
	ProgressDialog progressDialog;
	/**
	 * response is written by getHttpResponse on the worker thread and read by handler on the main
	 * thread; it is null after a failed request.
	 */
	String message, code, status, response;
	int SCREEN_WIDTH;
	Button btnCancel;
	
	/**
	 * Name and id lists are kept in step, so index i of one matches index i of the other; pages
	 * are appended, not replaced.
	 */
	ArrayList<String> CompanyName_array=new ArrayList<String>();
	ArrayList<String> CompanyId_array=new ArrayList<String>();
	/**
	 * Search results, replaced in full by each completed search.
	 */
	ArrayList<String> tempCompanyName_array=new ArrayList<String>();
	ArrayList<String> tempCompanyId_array=new ArrayList<String>();
	
	protected static String Get_User_Id;
	Handler searchHandler;
	Runnable searchRunnable;
	/**
	 * True from the moment a DataAsyncTask is built until its onPostExecute runs, so a later
	 * delayed search knows to cancel it.
	 */
	Boolean isRunning=false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_name);
		searchHandler=new Handler();

		Display display = getWindowManager().getDefaultDisplay();
		SCREEN_WIDTH = display.getWidth();// Getting screen width
		System.out.println("SCREEN_WIDTH==="+SCREEN_WIDTH);
		
		// Emptying the lists means the first fetch fills them from offset 0.
		CompanyName_array.clear();
		CompanyId_array.clear();

		ImageButton home_btn = (ImageButton) findViewById(R.id.home_btn);
		Button search_name_btn = (Button) findViewById(R.id.search_name_btn);
		search_company_but = (Button) findViewById(R.id.search_company_btn);
		Button search_trade_btn = (Button) findViewById(R.id.search_trade_btn);
		Button search_project_btn = (Button) findViewById(R.id.search_project_btn);
		Search_EditText = (EditText) findViewById(R.id.Search_EditText);
		progressBar_search = (ProgressBar) findViewById(R.id.progressBar_search);
		progressBar_search.setVisibility(View.INVISIBLE);
		btnCancel=(Button) findViewById(R.id.btnCancel);
		
		// Setting the text to empty also fires afterTextChanged, which removes any pending delayed
		// search because the length is 0, so Cancel cannot be undone by a late search.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				hideKeyboard(v);
				Search_EditText.setText("");
				tempCompanyId_array.clear();
				tempCompanyName_array.clear();
				show_data();
			}
		});

		search_trade_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), Trade_Name.class);
				startActivity(i);
			}

		});

		search_name_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), Name_Contacts.class);
				startActivity(i);
			}

		});

		search_project_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), Project_Status.class);
				startActivity(i);
			}

		});
		
		Search_EditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Each edit that leaves text restarts the delayed search; emptying the field only
			// cancels the pending one and leaves the list as it is.
			public void afterTextChanged(Editable s) {
				
				if (Search_EditText.getText().length() > 0) {
		    		searchStart();
		          } else {
		            searchHandler.removeCallbacks(searchRunnable);
		          }
			}
		});
		
		Search_EditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard search action runs the search at once, with no delay; returning
				// true consumes the action, and a blank or all-space entry only shows a toast.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard(v);
					if (Search_EditText.getText().toString().trim().length() > 0) {
						String key = Search_EditText.getText().toString();
						task = new DataAsyncTask(Company_Name.this, key);// be7ot el value hnaa
						task.execute();
					} else {
						Toast.makeText(Company_Name.this,
								"Please enter some keyword", Toast.LENGTH_SHORT)
								.show();
					}
					return true;
				}
				return false;
			}
		});
		

		listView = (ListView) findViewById(R.id.list);
		
		// The footer is added once, before any adapter is set, and is shown or hidden later by
		// show_data and show_searchdata.
		btnLoadMore=new Button(this);
		btnLoadMore.setText("Load 25 more");
		btnLoadMore.setBackgroundColor(Color.WHITE);
		btnLoadMore.setTypeface(null, Typeface.BOLD);
		btnLoadMore.setTextSize(20);
		listView.addFooterView(btnLoadMore);
		
		if(CheckInetenetConnection())
		{
		Name_all();
		
		}
		else
		{
		Internet_alert();
		}
		
		// Pages allowed beyond the first are Recordcount/25 with integer division; for Recordcount
		// 60, loopcount is 2, so taps move Skip to 25 and then to 50, and a third tap does
		// nothing.
		btnLoadMore.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int loopcount=(Recordcount/25);
		    	if(inloop < loopcount)
		    	{
		    		inloop=inloop + 1;
		    		Skipvalue = Skipvalue + 25;
		    		if(CheckInetenetConnection()){
		    			Name_all();
		    		}
		    		else 
		    		{
		    			inloop=inloop - 1;
		    			Skipvalue = Skipvalue - 25;
		    			Internet_alert();
		    		}
		    	}
			}
		});

		home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), Home.class);
				startActivity(i);
			}
		});

	}
	
		/**
		 * Returns to the full list; the footer stays while another page exists, e.g. Skip 25 with
		 * Recordcount 60 gives 50 < 60 (shown), and Skip 50 gives 75 >= 60 (hidden).
		 */
		public void show_data(){
			
			btnCancel.setVisibility(View.GONE);
			count=CompanyId_array.size();
			
			if((Skipvalue+25)<Recordcount)
			{
				btnLoadMore.setVisibility(View.VISIBLE);
			}
			else
			{
				btnLoadMore.setVisibility(View.GONE);
			}
			
			listView.removeAllViewsInLayout();
			listView.setAdapter(new ImageAdapter(this));
			// Rows add up across pages, so scrolling to Skipvalue puts the first row of the newly
			// appended page at the top.
			listView.setSelection(Skipvalue);
			
		}
		
		/**
		 * Search results are not paged, so the footer hides and Cancel appears to lead back to the
		 * full list.
		 */
		public void show_searchdata(){
			btnCancel.setVisibility(View.VISIBLE);
			btnLoadMore.setVisibility(View.GONE);
			count=tempCompanyId_array.size();
			listView.removeAllViewsInLayout();
			listView.setAdapter(new SearchImageAdapter(this));
		}
	
	 /**
	  * Debounces typing: each edit removes the pending runnable and posts a new one 1500 ms later,
	  * so a request goes out only after a 1.5 second pause, using the field's text at that moment
	  * rather than at the keystroke.
	  */
	 private void searchStart() 
	    {
	        searchHandler.removeCallbacks(searchRunnable);
	        searchRunnable=new Runnable() {
				
				@Override
				public void run() {
					// A search still in flight is cancelled and its dialog closed, so only the
					// newest keyword's result reaches the screen.
					if(isRunning)
					{
						if(task!=null)
						{
							task.cancel(true);
							if(task.pd!=null) task.pd.dismiss();
						}
					}
					
					String key = Search_EditText.getText().toString();
					task = new DataAsyncTask(Company_Name.this, key);// be7ot el value hnaa
					task.execute();
				}
			};
	        searchHandler.postDelayed(searchRunnable,1500);
	    }
	
	/**
	 * Returns true when an active network is connected or still connecting; a connecting network
	 * can still fail, and that case ends in the server alert instead.
	 */
	public boolean CheckInetenetConnection() {
		boolean phoneConnectivity = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting()) {
			phoneConnectivity = true;
		}
		return phoneConnectivity;
	}
	
	/**
	 * The OK button has an empty listener, so it only closes the dialog.
	 */
	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(Company_Name.this)
				.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog
				.setMessage(" Please check your internet connection. Please try again ");
		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}

		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Shows a modal dialog, does the blocking request off the main thread, then posts message 0;
	 * handler dismisses progressDialog, so each call must pair with exactly one message.
	 */
	public void Name_all() {
		progressDialog = ProgressDialog.show(Company_Name.this, "", "Please wait...");
		new Thread() {
			public void run() {

				getHttpResponse();

				handler.sendEmptyMessage(0);
			}

		}.start();
	}
	
	
	

	/**
	 * Built in a field initializer during activity creation, so it is bound to the main thread and
	 * handleMessage may touch views; runOnUiThread below therefore runs its block at once.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the request failed, response is null. In that case parsing throws and the catch
			// shows the server alert.
			progressDialog.dismiss();
			progressBar_search.setVisibility(View.INVISIBLE);
			try {
				JSONObject json = new JSONObject(response);
				status = json.getString("Type");
				message = json.getString("Message");
				code = json.getString("Code");
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// A failed reply keeps the rows already shown but zeroes Recordcount so show_data
				// hides the footer, then shows the server's message.
				if(status.equals("Failed") || status.equals("error"))
				{
					runOnUiThread(new Runnable() {
						
						public void run() {
							Recordcount=0;
							show_data();
							AlertDialog alertDialog = new AlertDialog.Builder(Company_Name.this).create();
			    			alertDialog.setMessage( message );
			    			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) 
			    			{

	                 				  
	                        } });
			    		
			    			alertDialog.show();
						}
					});
		    		
				}
				
				else
				{
				JSONObject json2 = json.getJSONObject("Payload");
				JSONArray jsonArray = json2.getJSONArray("Results");
				// The count arrives as a string; a non-numeric value throws and ends in the server
				// alert.
				Recordcount = Integer.parseInt(json2.getString("recordcount"));
				System.out.println("Record count++"+Recordcount);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					
					CompanyId_array.add(obj.getString("company_id"));
					CompanyName_array.add(obj.getString("company_name"));
					System.out.println("Company Id+++++++++"+obj.getString("company_id"));
				}
				
				// Rows are appended for any type other than the failure values, but the list is
				// refreshed only for "ok".
				if (status.equals("ok")) {
					show_data();
				}
				
				}
				

			} catch (Exception e) {
				System.out.println("Error on login" + e);
				AlertDialog alertDialog = new AlertDialog.Builder(Company_Name.this).create();
    			alertDialog.setCanceledOnTouchOutside(false);
    			alertDialog.setMessage( "Server not found. Please try again" );
    			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) 
    			{

                   } });
    		
    			alertDialog.show();
			}

		}
	};

	// Get company Name
	public void getHttpResponse() {

		// setDoOutput makes HttpURLConnection send a POST; opening the input stream performs the
		// request, and an HTTP error status throws there, leaving response null.
		try {
			URL url = new URL(ConstantClass.companysearch_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);

			OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
			PrefrenceData pref = new PrefrenceData();
			String logging_user_id = pref.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			// Form body for one page, e.g. Skipvalue 50 gives "...&Skip=50&Limit=25".
			String s = "companyname=" + getcompanysearch + "&gc_login_id=" + logging_user_id + "&Skip="+ Skipvalue + "&Limit=" + LimitValue;
			os.write(s);
			os.flush();
			StringBuffer response = new StringBuffer();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null)
			{
				response.append(line);
				
			}
			os.close();
			rd.close();
			System.out.println("Response++" + response.toString());

			this.response = response.toString();

		} catch (Exception e) {
			e.printStackTrace();
			this.response = null;

		}
	}

	/*
	 * The Class DataAsyncTask
	 */
	public class DataAsyncTask extends AsyncTask<Void,Void,String> 
	{
		private Context ctx;
		private String key;
		ProgressDialog pd;
		
		public DataAsyncTask(Context ctx, String key) {
			super();
			this.ctx = ctx;
			this.key = key;
			// Marking the task running in the constructor covers the gap before execute, so a
			// later debounced search sees it.
			isRunning=true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Returns the whole body joined without line breaks, or null when any step throws.
			try {
				URL url = new URL(ConstantClass.companysearch_url);
	     		URLConnection conn = url.openConnection();
	     		conn.setDoOutput(true);
	     		OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	     		PrefrenceData pref = new PrefrenceData();
	     		String logging_user_id = pref.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
	     		// the keyword is user input, so it is form-encoded
	     		String  valuese = "companyname="+URLEncoder.encode(key, "UTF-8")+"&gc_login_id="+logging_user_id+"&Skip=0&Limit= 50";
	     		wr.write(valuese);
	     		wr.flush();
	     			
	     		StringBuffer response = new StringBuffer();
	     		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	     		String line;
	     		while ((line = rd.readLine()) != null) {
	     			response.append(line);
	     		}
	     		wr.close();
	     		rd.close();
	     		return response.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if ((pd != null) || (pd.isShowing())) {
				pd.dismiss();
			}
			
			// Cleared here so the next debounced search does not try to cancel a finished task.
			isRunning=false;
			try {
				
				JSONObject jsonObject= new JSONObject(result);
				status = jsonObject.getString("Type");
    			message = jsonObject.getString("Message");
    			code = jsonObject.getString("Code");
    			if(status.equals("Failed") || status.equals("error"))
    			{
    				// Clearing the field on a failed search also drops any pending delayed search
    				// through afterTextChanged.
    				Search_EditText.setText("");
    				AlertDialog alertDialog = new AlertDialog.Builder(Company_Name.this).create();
	    			alertDialog.setMessage( message );
	    			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) 
	    			{
	    				  		    			
                } });
	    		
	    			alertDialog.show();
    			}
    			else
    			{
    				// Old results are cleared before parsing, so each successful reply replaces
    				// the previous search in full.
    				tempCompanyId_array.clear();
    				tempCompanyName_array.clear();
					JSONObject json2 = jsonObject.getJSONObject("Payload");
					JSONArray jsonArray = json2.getJSONArray("Results");

					for (int i = 0; i < jsonArray.length(); i++) 
					{
						JSONObject obj = jsonArray.getJSONObject(i);
						
						tempCompanyId_array.add(obj.getString("company_id"));
						tempCompanyName_array.add(obj.getString("company_name"));
					}
					if (status.equals("ok")) 
					{
						show_searchdata();
					}
    				
    			}
			} 
			catch (Exception e) 
			{
				System.out.println("Error on login" + e);
				AlertDialog alertDialog = new AlertDialog.Builder(
						Company_Name.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog
						.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				alertDialog.show();
			}
		}

	}
	
	
	/**
	 * Binds rows from the main name and id lists; getCount uses the shared count field, not the
	 * list size.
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

		/**
		 * Reuses recycled row views through their holder tag; the TextView's id is set to the row
		 * position so the click listener can read it back as an index into the parallel lists.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			View vi = null;
			if (convertView == null) {
				mViewHolder = new ViewHolder();

				vi = LayoutInflater.from(mContext).inflate(
						(R.layout.company_list_show), null);
				
				mViewHolder.textcompany = (TextView) vi
						.findViewById(R.id.textname);
				vi.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
				vi = convertView;
			}

			mViewHolder.textcompany.setId(position);
			mViewHolder.textcompany.setText(CompanyName_array.get(position));
			
			// The listener is replaced on every bind, so a recycled view always opens the company
			// now shown in it.
			mViewHolder.textcompany
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							int id = v.getId();
							String companyID = CompanyId_array.get(id);
							String CompanyName = CompanyName_array
									.get(id);
							System.out.println("Company ID+++++" + companyID);
							Intent i = new Intent(v.getContext(),Company_Contacts.class);
							i.putExtra("companyID", companyID);
							i.putExtra("CompanyName", CompanyName);
							startActivity(i);
						}
					});
			mViewHolder.id = position;

			return vi;
		}
	}

	/**
	 * Caches the row's TextView so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView textcompany;
		int id;

	}

	/**
	 * Same row binding as ImageAdapter, but reads the temp search lists, so its count must come
	 * from show_searchdata.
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
			ViewHolder1 mViewHolder;
			View vi = null;
			if (convertView == null) {
				mViewHolder = new ViewHolder1();

				vi = LayoutInflater.from(mContext).inflate(
						(R.layout.company_list_show), null);
				
				mViewHolder.textcompany = (TextView) vi
						.findViewById(R.id.textname);
				vi.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder1) convertView.getTag();
				vi = convertView;
			}

			mViewHolder.textcompany.setId(position);
			mViewHolder.textcompany.setText(tempCompanyName_array.get(position));
			
			mViewHolder.textcompany
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							int id = v.getId();
							String companyID = tempCompanyId_array.get(id);
							String CompanyName = tempCompanyName_array
									.get(id);
							System.out.println("Company ID+++++" + companyID);
							Intent i = new Intent(v.getContext(),Company_Contacts.class);
							i.putExtra("companyID", companyID);
							i.putExtra("CompanyName", CompanyName);
							startActivity(i);
						}
					});
			mViewHolder.id = position;

			return vi;
		}
	}

	/**
	 * Row holder for SearchImageAdapter, same shape as ViewHolder.
	 */
	class ViewHolder1 {
		TextView textcompany;
		int id;

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // the back button is ignored on this screen
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any view in this window works, since only its window token is used to hide the soft
	 * keyboard.
	 */
	private void hideKeyboard(View v) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
