/*
 * Lets the user choose a vendor for a purchase order whose number and amount come from the
 * launching intent, then sends the PO, amount, payment type and vendor on to the cost-code screen.
 * On creation it loads payment types on a worker thread, and a handler then fills the payment
 * popup menu. Typing in the vendor field starts a delayed company search, run by an AsyncTask that
 * fills the parallel id and name lists shown through the adapter. A vendor picked from the list
 * carries its server id, while a typed vendor carries code "0". When the cost-code screen returns
 * RESULT_OK for request 3, this screen returns RESULT_OK and finishes.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity page to make PO by Vendor name
 */
public class DailyLog_POVendor extends Activity
{
	// GUI objects
	Button buttonAdd, buttonType;
	/**
	 * Holds both the search keyword and, for the Add button, the new vendor name.
	 */
	EditText editVendorName;
	ListView listView;
	
	/**
	 * The runnable is kept in a field so each keystroke can remove the search still pending from
	 * the previous one.
	 */
	Handler searchHandler;
	Runnable searchRunnable;

	// Used to store template data
	ArrayList<String> arrayCompanyNames = new ArrayList<String>();
	/**
	 * Parallel to arrayCompanyNames: index i in both lists is the same company, and both are
	 * cleared and refilled together in onPostExecute.
	 */
	ArrayList<String> arrayCompanyId = new ArrayList<String>();
	/**
	 * Copy of the list size taken in show_searchdata and returned by the adapter's getCount, so it
	 * must be set before a new adapter is attached.
	 */
	private int count;
	ProgressDialog progressDialog;
	/**
	 * Filled from the Type, Message and Code keys of the last search response.
	 */
	String status, message, code;
	/**
	 * Set true when a DataAsyncTask is constructed and false in its onPostExecute; the delayed
	 * search runnable reads it to decide whether to cancel the previous task.
	 */
	Boolean isRunning = Boolean.valueOf(false);
	String selectedPO,selectedAmount,selectedPayment;
	/**
	 * Raw payment-type body written by the worker thread in getHttpResponse and read by the
	 * handler after that thread sends message 0.
	 */
	String response;

	/**
	 * Most recent search task, kept so a newer delayed search can cancel it and dismiss its
	 * dialog.
	 */
	private DataAsyncTask task;
	/**
	 * Non-empty payment_details values; while the list is empty the payment button shows an alert
	 * instead of a menu.
	 */
	ArrayList<String> arrayPaymentTypes = new ArrayList<String>();
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchaseorder_vendor);

		searchHandler = new Handler();
		listView = (ListView)findViewById(R.id.po_list);
		buttonAdd = (Button)findViewById(R.id.button_addVendor);
		
		editVendorName = (EditText)findViewById(R.id.editVendor);		
		buttonType = (Button)findViewById(R.id.payment_btn);

		TextView projectName = (TextView)findViewById(R.id.project_name_text);
		projectName.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		
		// Get passed PO number and amount
		selectedPO = getIntent().getExtras().getString("po_number");
		selectedAmount = getIntent().getExtras().getString("amount");
		TextView textPO = (TextView)findViewById(R.id.po_list_name);
		// For example, PO "1042" with amount "250.00" shows "PO# 1042     $250.00".
		textPO.setText("PO# "+selectedPO+"     $"+selectedAmount);
		System.out.println("Passed PO: "+selectedPO+" passed amount: "+selectedAmount+" payment: "+selectedPayment);

		// createTypeMenu is only reached from the payment handler, so when there is no network the
		// payment button never gets a click listener.
		if(CheckInternetConnection())
		{
			getPaymentTypes();
		}
		else Internet_alert();
		
		buttonAdd.setOnClickListener(new View.OnClickListener()
		{
          public void onClick(View view)
          {
  			String vendorName = editVendorName.getText().toString();
  			String buttonTypeName = "";
  			
  			// Only a fully empty name is rejected here; a name of spaces alone passes through to
  			// the next screen.
  			if(vendorName.equals(""))
  			{
				AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_POVendor.this).create();
				alertDialog.setTitle("No Vendor Name");
				alertDialog.setMessage("Enter a new vendor name here or select an existing one below.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
				{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
				});
				alertDialog.show();
				
  				return;
  			}
  			else if(!buttonType.getText().toString().equals("Select Payment"))
  				buttonTypeName = buttonType.getText().toString();
  			
  			// Local log
  			PaskrLog.addText("PO Vendor pressed Add", getApplicationContext());
  			
        	  Intent i = new Intent(view.getContext(), DailyLog_POCostCodes.class);
			  i.putExtra("po_number", selectedPO);
			  i.putExtra("amount", selectedAmount);
			  i.putExtra("payment", buttonTypeName);
              // "0" marks a typed vendor with no server id; vendors picked from the list send
              // their company_id instead.
              i.putExtra("vendor_code", "0");
              i.putExtra("vendor_name", editVendorName.getText().toString());
              // Request code 3 is the value onActivityResult checks before passing the result up.
              startActivityForResult(i,3);	   
          }
		}); 
		
		editVendorName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Non-empty text restarts the one-second delay; empty text only cancels a pending
				// search and leaves the current list on screen.
				if(editVendorName.getText().length() > 0)
					searchStart();
				else
					searchHandler.removeCallbacks(searchRunnable);	
			}
		});
		
		editVendorName.setOnEditorActionListener(new EditText.OnEditorActionListener()
		{
		  // The search key runs the search at once without the delay and, unlike the delayed path,
		  // rejects whitespace-only text with a toast. Returning true consumes the search action;
		  // other actions return false and fall through to default handling.
		  public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
		  {
		    // 3 is the IME search action
		    if (actionId == 3)
		    {
		      DailyLog_POVendor.this.hideKeyboard(textView);
		      
		      if (DailyLog_POVendor.this.editVendorName.getText().toString().trim().length() > 0)
		      {
		    	  String str = editVendorName.getText().toString();
		    	  DailyLog_POVendor.this.task = new DataAsyncTask(DailyLog_POVendor.this, str);
		    	  DailyLog_POVendor.this.task.execute(new Void[0]);
		      }
		      else
		      {					
		    	  Toast.makeText(DailyLog_POVendor.this, "Please enter some keyword", Toast.LENGTH_SHORT).show();
		      }
		      return true;
		    }
		    return false;
		  }
		});
	}
	
	//Search logic
	private void searchStart() {
		// Removing the pending runnable first means only the last keystroke within 1000 ms
		// searches; typing "abc" quickly posts three runnables, but only the one after "c"
		// survives.
		searchHandler.removeCallbacks(searchRunnable);

		searchRunnable = new Runnable() {
			@Override
			public void run() {								
				
				// A task still in progress is cancelled and its dialog dismissed before the new
				// one starts, so only one progress dialog is on screen.
				if (isRunning.booleanValue() && task != null)
				{
					task.cancel(true);
					if (task.pd != null) task.pd.dismiss();
				}
				
				String str = editVendorName.getText().toString();
				task = new DataAsyncTask(DailyLog_POVendor.this, str);
				task.execute(new Void[0]);
			}
		};
		searchHandler.postDelayed(searchRunnable,1000);
	}

	/**
	 * Takes the count from the id list, then attaches a new adapter so every row is rebuilt from
	 * the refreshed arrays.
	 */
	public void show_searchdata() 
	{
		count = arrayCompanyId.size();
		listView.removeAllViewsInLayout();
		listView.setAdapter(new SearchImageAdapter(this));
	}
	

	/**
	 * Posts the keyword to the company search URL off the UI thread, then parses the reply on the
	 * UI thread and fills the id and name lists.
	 */
	public class DataAsyncTask extends AsyncTask<Void, Void, String>
	{
	  private String key;
	  ProgressDialog pd;
	  
	  public DataAsyncTask(Context context, String searchKey)
	  {
	    this.ctx = context;
	    this.key = searchKey;
	    isRunning = Boolean.valueOf(true);
	  }
	  
	  /**
	   * Returns the whole response body with its lines joined without newlines, or null if any
	   * step throws.
	   */
	  protected String doInBackground(Void... params)
	  {
		  try {
		    URL url = new URL(ConstantClass.companysearch_url); // here is your URL path
		 
		    // Create the urlConnection
		    URLConnection uConn =  url.openConnection();		    
		    uConn.setDoOutput(true);
		    OutputStreamWriter writer = new OutputStreamWriter(uConn.getOutputStream());
		    
		    PrefrenceData p = new PrefrenceData();
	        String gcLoginID = p.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,getApplicationContext());
		 
		    // Only the keyword is URL-encoded; the stored login id is written as it is, and the
		    // request asks for the first page (Skip=0) with a limit of 50.
		    writer.write("companyname="+URLEncoder.encode(this.key, "UTF-8")+"&gc_login_id="+gcLoginID+"&Skip=0&Limit= 50");
		    writer.flush();
		    StringBuffer answer = new StringBuffer();
		    // Reading the input stream sends the posted body and waits for the server's reply.
		    BufferedReader reader = new BufferedReader(new InputStreamReader(uConn.getInputStream()));
		    String line = null;
		    while ((line = reader.readLine()) != null)
		    {
		        answer.append(line);
		    }
		    writer.close();
		    reader.close();
		    return answer.toString();
		  } catch (Exception e) {
		        e.printStackTrace();
		  }
		  return null;
		}
	  
	  /**
	   * Runs on the UI thread: it hides the dialog, clears isRunning, then rebuilds the lists from
	   * the JSON reply.
	   */
	  protected void onPostExecute(String result)
	  {
	    super.onPostExecute(result);
	    if ((this.pd != null) || (this.pd.isShowing())) {
	      this.pd.dismiss();
	    }
	    isRunning = Boolean.valueOf(false);
	    try
	    {
	      JSONObject resultObject = new JSONObject(result);
	      
	      System.out.println("Search result from server...." + result);
	      status = resultObject.getString("Type");
	      message = resultObject.getString("Message");
	      code = resultObject.getString("Code");
	      // A Type of "Failed" or "error" empties the list; any other Type must carry
	      // Payload.Results. For example,
	      // {"Type":"Success","Message":"","Code":"0","Payload":{"Results":[{"company_id":"7","company_name":"B"}]}}
	      // gives one row, "B", with id "7".
	      if ((status.equals("Failed")) || (status.equals("error")))
	      {
	        arrayCompanyId.clear();
	        arrayCompanyNames.clear();
	        show_searchdata();	        
	      } else {	
	    	  
	        arrayCompanyId.clear();
	        arrayCompanyNames.clear();
	        JSONArray results = resultObject.getJSONObject("Payload").getJSONArray("Results");
	        for (int i = 0; i < results.length(); i++)
	        {
	          JSONObject company = results.getJSONObject(i);
	          arrayCompanyId.add(company.getString("company_id"));
	          arrayCompanyNames.add(company.getString("company_name"));
	        }
	        show_searchdata();	        
	      }
	    }
	    catch (Exception exception)
	    {
	      System.out.println("Error on login" + exception);
		  AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_POVendor.this).create();
		  alertDialog.setCanceledOnTouchOutside(false);
		  alertDialog.setMessage("Server not found. Please try again");
		  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which){}
		    });
		  alertDialog.show();	      
	    }
	  }
	  
	  /**
	   * The dialog cannot be cancelled, so it blocks input until onPostExecute or a newer delayed
	   * search dismisses it.
	   */
	  protected void onPreExecute()
	  {
	    super.onPreExecute();
	    this.pd = new ProgressDialog(this.ctx);
	    this.pd.setMessage("Please wait...");
	    this.pd.setCancelable(false);
	    this.pd.show();
	  }
	  private Context ctx;
	}

	/**
	 * Caches a row's TextView so a recycled row skips findViewById; id holds the position the row
	 * was last bound to.
	 */
	class ViewHolder1
	{
		TextView textcompany;
		int id;		
	}

	/**
	 * Reads the activity's parallel lists directly, and its row count is the count field, not the
	 * live list size.
	 */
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
		 * Item and id are both just the position; the row's data is looked up by that index in the
		 * parallel lists.
		 */
		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int postion, View convertView, ViewGroup parent)
		{
			DailyLog_POVendor.ViewHolder1 holder;
			if (convertView == null)
			{
				holder = new DailyLog_POVendor.ViewHolder1();							
				convertView = LayoutInflater.from(mContext).inflate(R.layout.company_list_show, null);
				holder.textcompany = ((TextView)convertView.findViewById(R.id.textname));		
				convertView.setTag(holder);
				
			} else {
				holder = (DailyLog_POVendor.ViewHolder1)convertView.getTag();
			}
			// The position is stored as the view id so the click listener can read back which
			// company was tapped; it is reset on every bind because recycled views move between
			// positions.
			holder.textcompany.setId(postion);			
			holder.textcompany.setText(arrayCompanyNames.get(postion));

			holder.textcompany.setOnClickListener(new View.OnClickListener()
			{
			public void onClick(View view)
			{
				int val = view.getId();
				String ID = arrayCompanyId.get(val);
				String SelectedCompanyAddress = arrayCompanyNames.get(val);
				System.out.println("Company ID+++++" + ID);
				
				String buttonTypeName = "";
				if(!buttonType.getText().toString().equals("Select Payment")) buttonTypeName = buttonType.getText().toString();
							
	  			// Local log
	  			PaskrLog.addText("POVendor pressed vendor from list", getApplicationContext());
	  			
	        	  Intent i = new Intent(view.getContext(), DailyLog_POCostCodes.class);
				  i.putExtra("po_number", selectedPO);
				  i.putExtra("amount", selectedAmount);
				  i.putExtra("payment", buttonTypeName);
	              // A list pick forwards the server's company_id and name, in place of the "0"
	              // code a typed vendor sends.
	              i.putExtra("vendor_code", ID);
	              i.putExtra("vendor_name", SelectedCompanyAddress);
	              startActivityForResult(i,3); 
			}
			});
				
			holder.id = postion;
			return convertView;
		}
	}
	/**
	 * True when an active network exists and is connected or connecting; it does not show that the
	 * server itself is reachable.
	 */
	public boolean CheckInternetConnection()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * The dialog ignores touches outside it and closes only through its OK button.
	 */
	public void Internet_alert()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which){}
		});
		alertDialog.show();
	}

	private void hideKeyboard(View view)
	{
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * Only request 3 with RESULT_OK is passed up; any other result leaves this screen open so the
	 * user can choose again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        if (requestCode == 3) {
	             if(resultCode == Activity.RESULT_OK){    
	            	 // Pass the OK result back to the caller and finish
	            	 System.out.println("In activity daily log po vendor, result OK finishing..");
	            	setResult(Activity.RESULT_OK, null);
	     			finish();
	            }
	     }
	}//onActivityResult
	
	// Build menu to assign payment types earlier retrieved in array
	public void createTypeMenu()
	{
		// The menu is rebuilt from arrayPaymentTypes on each click, and the chosen title is
		// written into the button text, which is where the Add button and list rows read the
		// payment from.
		buttonType.setOnClickListener(new View.OnClickListener()
		{
          public void onClick(View view)
          {
  			if (arrayPaymentTypes.size() == 0)
  			{
				AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_POVendor.this).create();
				alertDialog.setTitle("No Payment Types");
				alertDialog.setMessage("No payment types found; leave this field blank.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
				{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
				});
				alertDialog.show();
  			}
  			else
  			{
  				// Popup menu listing the payment types
	   	         PopupMenu popup = new PopupMenu(DailyLog_POVendor.this, buttonType);
	   	         
	   	         for (int i=0; i<arrayPaymentTypes.size(); i++) {
	   	         popup.getMenu().add(arrayPaymentTypes.get(i));
	   	         }
	      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
	      {
	       @Override
	       public boolean onMenuItemClick(MenuItem item) 
	       {
	     	  String title = item.getTitle().toString();
	     	  buttonType.setText(title);
	        return true;
	       }
	      });
	      popup.show();
  			}
          }
		});
	}//createTypeMenu	

	/**
	 * The progress dialog is shown on the UI thread while the request runs on a new thread,
	 * because Android does not allow network calls on the main thread. Message 0 is sent whether
	 * or not the request succeeded.
	 */
	public void getPaymentTypes()
	{	
		progressDialog = ProgressDialog.show(DailyLog_POVendor.this, "", "Please wait...");
		
		new Thread()
		{
			public void run()
			{
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();
		
	}//getPaymentTypes
	
	/**
	 * Posts gc_login_id, bidid and type=4 as a form body to the expenses endpoint. If it throws,
	 * response keeps its earlier value, which is null on the first call.
	 */
	public void getHttpResponse()
	{
		try{
			PrefrenceData p = new PrefrenceData();
			String bidID = p.getPrefrenceData(ConstantClass.PREF_BIDID,getApplicationContext());
			String gcLoginID = p.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,getApplicationContext());
			URL url = new URL(ConstantClass.server_url + "/mobile/api/expenses/index.cfm"); // here is your URL path
			
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();	
			conn.setDoOutput(true);			
			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			
			List<Pair> params = new ArrayList<Pair>(3);
			params.add(new Pair("gc_login_id", gcLoginID));
			params.add(new Pair("bidid", bidID));
			params.add(new Pair("type", "4"));
			writer.write(getQuery(params));

			writer.flush();
			
			StringBuffer answer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			
			  while ((line = reader.readLine()) != null) {
			      // Process line...
				  answer.append(line);
			}
			
			writer.close();
			reader.close();
			System.out.println("Response from get payment types--- "+answer.toString());
			response = answer.toString();
						
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}//getHttpResponse
	
    
    /**
     * Joins the pairs as key=value with "&" between them, encoding both sides; for example
     * [("a","x y"),("b","1")] gives "a=x+y&b=1".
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
            result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
        }
        System.out.println("Running getquery.....");
        System.out.println("Result is..."+result);
        return result.toString();
    }
    
	/**
	 * Created during field setup on the main thread, so handleMessage runs on the UI thread and
	 * may dismiss the dialog and touch views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			progressDialog.dismiss();
			
			try{
				// The payment reply must be a top-level JSON array. If parsing fails, only a log
				// line is written and createTypeMenu is skipped, so the payment button stays
				// without a listener.
				JSONArray arr = new JSONArray(response);

				for(int i=0;i<arr.length();i++)
				{
					JSONObject obj = arr.getJSONObject(i);
					// Entries whose payment_details is empty are skipped, so they never appear in
					// the menu.
					if(!obj.getString("payment_details").equalsIgnoreCase("")) arrayPaymentTypes.add(obj.getString("payment_details"));
				}
												
				createTypeMenu();
				
			} catch (Exception e)
			{
				Log.e("Crashing","handler 1");
			}
		}
	};	
	
}
