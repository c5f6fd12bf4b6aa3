/*
 * Fetches the payment types for a bid from the expenses endpoint and lets the user pick one,
 * returning it to the caller as an activity result. onCreate checks connectivity, then
 * getPaymentTypes shows a progress dialog and runs getHttpResponse on a worker thread, which
 * stores the raw body in the response field. The worker then messages the handler. On the main
 * thread, the handler dismisses the dialog, parses response into two index-aligned lists and calls
 * showPayments. Tapping a row sets RESULT_OK with the chosen name and id and finishes.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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

public class PurchasesSelectPayment extends Activity
{
	ListView listExpenses;
	ProgressDialog progressDialog;
	
	/**
	 * Display names and their ids are filled together by the handler, so index i in one list
	 * matches index i in the other; the click listener relies on this.
	 */
	ArrayList<String> arrayPaymentTypes = new ArrayList<String>();
	ArrayList<String> arrayPaymentID = new ArrayList<String>();
	String passedID = "";
	/**
	 * Raw server body, written by the worker thread and read by the handler; it stays null if the
	 * request threw, which makes parsing fail into the error dialog.
	 */
	String response;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchases_selectproject);
		listExpenses = (ListView) findViewById(R.id.listProjects);
		
		// The launching intent must carry extras with a "bidid" string, which is sent to the
		// server as the bid filter.
		passedID = getIntent().getExtras().getString("bidid");
	
		// With no active network the request is not attempted and only the alert is shown, so the
		// list stays empty.
		if(CheckInternetConnection())
		{
			getPaymentTypes();
		}
		else
		{
			Internet_alert();
		}

	}
	
	private void showPayments()
	{
		final ArrayAdapter<String> adapterPayments = new ArrayAdapter<String>(this,
				R.layout.company_list_show, R.id.textname, arrayPaymentTypes);
		
		listExpenses.setAdapter(adapterPayments);
		listExpenses.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent finishIntent = new Intent();
				// The position indexes both lists directly because the adapter was built from
				// arrayPaymentTypes itself.
				finishIntent.putExtra("payment", arrayPaymentTypes.get(position));
				finishIntent.putExtra("payment_ID", arrayPaymentID.get(position));
				setResult(RESULT_OK, finishIntent);
				finish();
			}
		});
	}
	
	public void getPaymentTypes()
	{
		progressDialog = ProgressDialog.show(this, "", "Please wait...");
		Thread workerThread = new Thread()
		{
			@Override
			public void run() {
				getHttpResponse();
				// Sent after getHttpResponse returns whether or not the request succeeded, so the
				// handler still dismisses the progress dialog.
				handler.sendEmptyMessage(0);
			}
		};
		workerThread.start();
	}
	
	public void getHttpResponse()
	{
		URL url;
		HttpURLConnection connection = null;
		try
		{ 
			PrefrenceData prefData = new PrefrenceData();
			String loggedInUserId = prefData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			//Create connection
			url = new URL(ConstantClass.server_url + "/mobile/api/expenses/index.cfm");
			connection = (HttpURLConnection)url.openConnection();
			connection.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
			System.out.println("------ Calling expenses -------");
			StringBuffer sb = null;
			// The form body carries the login id, the bid id and a fixed type of 4, e.g.
			// "gc_login_id=7&bidid=12&type=4".
			List<Pair> nameValuePairs = new ArrayList<Pair>(3);
			nameValuePairs.add(new Pair("gc_login_id", loggedInUserId));
			nameValuePairs.add(new Pair("bidid", passedID));
			nameValuePairs.add(new Pair("type", "4"));
			wr.write(getQuery(nameValuePairs));
			wr.flush();
			sb = new StringBuffer();
			String line;
			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while ((line = rd.readLine()) != null) 
			{
				sb.append(line);
			}
			wr.close();
			rd.close();
			System.out.println("Response from expenses--- "+sb.toString()); 
			response = sb.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Builds a URL-encoded form string, joining pairs with '&' and encoding each key and value as
	 * UTF-8; for example ("bidid", "a b") becomes "bidid=a+b". An empty list gives an empty
	 * string.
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
	    System.out.println("Result is..." +result);
	    return result.toString();
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch the views and dialogs.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			progressDialog.dismiss();
			JSONArray jArray;
			JSONObject jObject;
			try
			{
				// A null or non-array response throws here and falls through to the error dialog
				// below.
				jArray = new JSONArray(response);
				if(jArray.length() == 0)
				{
					AlertDialog alertDialog = new AlertDialog.Builder(PurchasesSelectPayment.this).create();
		  			 alertDialog.setTitle("No Payment Types");
		  			 alertDialog.setMessage("No payment types found.");
		  			 alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
		  					    new DialogInterface.OnClickListener() {
		  					        public void onClick(DialogInterface dialog, int which) {
		  					            dialog.dismiss();
		  					        }
		  					    });
		  			 alertDialog.show();
				}
				else
				{
					for(int i=0; i<jArray.length(); i++)
					{
						jObject = jArray.getJSONObject(i);
						// Entries with an empty payment_details are skipped in both lists, keeping
						// them aligned; e.g. three entries with the second blank give rows 0 and 1
						// mapped to the first and third ids. If every entry is blank, an empty
						// list is shown instead of the no-types alert.
						if (!jObject.getString("payment_details").equalsIgnoreCase(""))
						{
							arrayPaymentTypes.add(jObject.getString("payment_details"));
							arrayPaymentID.add(jObject.getString("payment_type_id"));
						}
					}
					showPayments();
				}
				
				
			}
			catch (Exception e)
			{
				Log.e("Crashing","handler 1");
    	        AlertDialog alertDialog1 = new AlertDialog.Builder(PurchasesSelectPayment.this).create();
    	        alertDialog1.setTitle("Error");
    	        alertDialog1.setMessage("Error retrieving payment types. Check internet connection and try again later.");
    	        alertDialog1.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
    	                new DialogInterface.OnClickListener() {
    	                    public void onClick(DialogInterface dialog, int which) {
    	                        dialog.dismiss();
    	                    }
    	                });
    	        alertDialog1.show();
			}
			
		}
	};
	
	public boolean CheckInternetConnection()
	{	boolean iscon;
		ConnectivityManager con_manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net_info = con_manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active; a network that is still
		// connecting counts as connected.
		if (net_info != null && net_info.isConnectedOrConnecting())
		{
			iscon=true;
		}
		else
		{
			iscon=false;
		}
		return iscon;
	}
	public void Internet_alert()
	{
		 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		 alertDialog.setCanceledOnTouchOutside(false);
		 alertDialog.setMessage(" Please check your internet connection. Please try again ");
		 // The listener does nothing, and the button's default behaviour dismisses the dialog,
		 // leaving the activity open with an empty list.
		 alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		 {
			public void onClick(DialogInterface dialog, int which)
			{
			}
		 });
		 alertDialog.show();
	}
}
