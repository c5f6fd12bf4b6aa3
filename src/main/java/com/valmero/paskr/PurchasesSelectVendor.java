/*
 * Searches vendors on the server as the user types and returns the chosen vendor's id and name to
 * the caller. Text changes are debounced through searchHandler, which starts a DataAsyncTask after
 * one second. The task posts the keyword to the company search endpoint, parses the JSON into two
 * index-aligned lists and calls showSearchData to rebind the list through SearchImageAdapter.
 * Tapping a row, or adding a vendor through AddContact, finishes with RESULT_OK carrying "id" and
 * "name". The debounce runnable and the task share isRunning and task, so a newer search can
 * cancel one still running.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import android.widget.ListView;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchasesSelectVendor extends Activity
{
	ListView listView;
	EditText editVendorName;

	/**
	 * Row count read by SearchImageAdapter; it is set only in showSearchData, as a snapshot of the
	 * size of arrayCompanyId.
	 */
	private int count;
	Handler searchHandler;
	Runnable searchRunnable;
	/**
	 * Set true in the DataAsyncTask constructor and false in onPostExecute; the debounce runnable
	 * cancels the current task only while this is true.
	 */
	Boolean isRunning = false; 
	String status,message,code;
	private DataAsyncTask task;
	String response;
	String mobileVendors = "";

	ArrayList<String> arrayCompanyNames = new ArrayList<String>();
	ArrayList<String> arrayCompanyId = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchases_vendorselect);

		// Read the mobile vendors setting; "1" hides the add button
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		mobileVendors = prefs.getString("mobileVendorsOff", "");
		System.out.println("Test mobile vendors off is "+mobileVendors);
		searchHandler = new Handler();
		listView = (ListView) findViewById(R.id.listVendor);
		editVendorName = (EditText) findViewById(R.id.editVendor);
		
		Button buttonAdd = (Button) findViewById(R.id.buttonAdd);
		buttonAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Launch the Add Contact screen
				Intent in = new Intent(getApplicationContext(), AddContact.class);
				startActivityForResult(in, 1);
			}
		});
		if(mobileVendors.equals("1"))
		{
			// Don't show the add button
			buttonAdd.setVisibility(View.GONE);
		}
		editVendorName.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// small delay to wait for the user to stop typing so we don't send a query to the server for each new letter
				if(editVendorName.getText().length() > 0)
				{
					// Each keystroke reposts the runnable, so typing "acm" quickly triggers a
					// single search for "acm" one second after the last key.
					searchStart();
				}
				else
				{
					// Emptying the field cancels a pending search but leaves the last results on
					// screen.
					searchHandler.removeCallbacks(searchRunnable);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
		});
		
		editVendorName.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {  
                // The search key bypasses the delay and starts a task at once with the untrimmed
                // text, while whitespace-only input is rejected with a toast. Returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ) 
                {  
                	hideKeyboard(v);
                	if(editVendorName.getText().toString().trim().length() > 0)
        			{	
        				String keyWord= editVendorName.getText().toString();
        				task = new DataAsyncTask(PurchasesSelectVendor.this, keyWord);
        				task.execute();   	
        			}
        			else
        			{
        				Toast.makeText(PurchasesSelectVendor.this, "Please enter a keyword", 
        						Toast.LENGTH_SHORT).show();
        			}
                	return true;
                }  
                return false;  
            }  
        });  

	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent in) 
	{
		// Skip this if the back key is pressed and the result code is returned as 0(Activity.RESULT_CANCELED)
		if(requestCode == 1 && resultCode == Activity.RESULT_OK) 
		{
			// AddContact must return a serializable HashMap under "vendor" with companyId and
			// companyName keys; these are relayed under the same "id" and "name" extras that a
			// list selection uses.
			@SuppressWarnings("unchecked")
			HashMap<String, String> hmVendor = (HashMap<String, String>) in.getSerializableExtra("vendor");
			// Return the added vendor to the caller
			Intent finishIntent = new Intent();
			finishIntent.putExtra("id", hmVendor.get("companyId"));
			finishIntent.putExtra("name", hmVendor.get("companyName"));
			System.out.println("Added Contact id:"+hmVendor.get("companyId")+" name:"+hmVendor.get("companyName"));
			setResult(RESULT_OK, finishIntent);
			finish();						
		}
	}

	private void searchStart() 
	{
		// Removing the old runnable first keeps at most one delayed search pending.
		searchHandler.removeCallbacks(searchRunnable);
		searchRunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				if(isRunning)
				{
					if(task!=null)
					{
						// cancel(true) may interrupt the worker thread, and a cancelled AsyncTask
						// gets onCancelled instead of onPostExecute, so its dialog is dismissed
						// here.
						task.cancel(true);
						if(task.pd!=null && task.pd.isShowing())
							task.pd.dismiss();
					}
				}

				String keyWord= editVendorName.getText().toString();
				task = new DataAsyncTask(PurchasesSelectVendor.this, keyWord);
				task.execute();
			}
		};
		searchHandler.postDelayed(searchRunnable, 1000);
	}


	/**
	 * Runs one vendor search. onPreExecute shows a non-cancelable dialog, doInBackground posts the
	 * form and returns the raw body or null on failure, and onPostExecute parses it on the main
	 * thread.
	 */
	public class DataAsyncTask extends AsyncTask<Void, Void, String>
	{
		ProgressDialog pd;
		private Context ctx;
		private String key;
		public DataAsyncTask(Context context, String keyWord) 
		{
			this.ctx = context;
			key = keyWord;
			isRunning = true;
		}

		@Override
		protected String doInBackground(Void... params) 
		{
			try 
			{
				PrefrenceData prefData = new PrefrenceData();
				String loggedInUserId = prefData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());

				URL url;
				URLConnection connection;
				url = new URL(ConstantClass.companysearch_url);
				connection = url.openConnection();
				connection.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream()); 

				// Only the keyword is URL-encoded; the Skip and Limit paging fields are fixed.
				String data = "companyname=" + URLEncoder.encode(key, "UTF-8") + "&" +
						"gc_login_id=" + loggedInUserId + "&" +
						"Skip=0&" +
						"Limit= 50";
				wr.write(data);
				wr.flush();

				StringBuffer sbArchived = new StringBuffer();
				String lineArchived;
				// Get the response
				BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				while ((lineArchived = rd.readLine()) != null) 
				{
					sbArchived.append(lineArchived);
				}
				wr.close();
				rd.close();

				return sbArchived.toString();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if(pd!=null && pd.isShowing())
				pd.dismiss();

			isRunning = false;

			try
			{
				// A null result from a failed request, or a body without Type, Message or Code,
				// throws and lands in the server-not-found alert.
				JSONObject jsonObj = new JSONObject(result);
				JSONArray jArray;
				JSONObject jPayload; 
				JSONObject jResults;

				System.out.println("Search result from server...."+result);
				status=jsonObj.getString("Type");
				message=jsonObj.getString("Message");
				code=jsonObj.getString("Code");

				// A failed or error status clears both lists, so the screen shows no rows instead
				// of stale results.
				if (status.equals("Failed")||status.equals("error")) 
				{	
					arrayCompanyId.clear();
					arrayCompanyNames.clear();

					showSearchData();
				}
				else
				{
					arrayCompanyId.clear();
					arrayCompanyNames.clear();
					
					jPayload = jsonObj.getJSONObject("Payload");
					jArray = jPayload.getJSONArray("Results");

					// Ids and names are appended in step, so row j of the adapter maps to entry j
					// in both lists.
					for (int j=0; j<jArray.length(); j++)
					{
						jResults = jArray.getJSONObject(j);
						arrayCompanyId.add(jResults.getString("company_id"));
						arrayCompanyNames.add(jResults.getString("company_name"));
					}
					showSearchData();
				}
			}catch (Exception e)
			{
				System.out.println("Error on login"+e);
				AlertDialog alertDialog1 = new AlertDialog.Builder(PurchasesSelectVendor.this).create();
				alertDialog1.setCanceledOnTouchOutside(false);
				alertDialog1.setMessage("Server not found. Check internet connection.");
				alertDialog1.setButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				});
				alertDialog1.show();
			}
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			pd.show();
		}
	}

	public void showSearchData()
	{
		// The adapter reads count, so it must be updated before the new adapter is set; e.g. 12
		// results give 12 rows.
		count=arrayCompanyId.size();
		listView.removeAllViewsInLayout();
		listView.setAdapter(new SearchImageAdapter(this));
	}

	public class SearchImageAdapter extends BaseAdapter 
	{
		private Context mContext;
		private LayoutInflater mInflater;

		public SearchImageAdapter(Context c) 
		{
			mContext = c;
		}
		public int getCount() 
		{
			return count;
		}

		/**
		 * Returns the position rather than the name; the click handler reads the lists directly.
		 */
		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;
			ViewHolder1 holder = null;
			// Views are inflated once and then reused through the tag that holds the TextView.
			if (convertView == null) 
			{
				holder = new ViewHolder1();
				view = LayoutInflater.from(mContext).inflate(R.layout.company_list_show, null);
				holder.textcompany = (TextView) view.findViewById(R.id.textname);

				view.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder1) convertView.getTag();
			}	 
			// The TextView's id is set to the row position so the click listener can recover which
			// vendor was tapped; e.g. a tap on row 3 reads arrayCompanyId.get(3).
			holder.textcompany.setId(position);
			holder.textcompany.setText(arrayCompanyNames.get(position));

			holder.textcompany.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int del=v.getId();
					String selectedID = arrayCompanyId.get(del);
					String selectedCompany = arrayCompanyNames.get(del);
					
					System.out.println("Company ID+++++"+selectedID);
					PaskrLog.addText("Purchases: selected vendor from list", getApplicationContext());
					hideKeyboard(v);

					Intent finishIntent = new Intent();
					finishIntent.putExtra("id", selectedID);
					finishIntent.putExtra("name", selectedCompany);
					setResult(RESULT_OK, finishIntent);
					
					finish();
				}
			});			

			holder.id=position;			

			return view;
		}
	}
	class ViewHolder1 
	{
		TextView textcompany;
		int id;
	}
	/**
	 * Hides the soft keyboard for the window containing v.
	 */
	private void hideKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
