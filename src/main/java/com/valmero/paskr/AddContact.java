/*
 * Collects a new contact's details from a form, posts them to the server and hands the created
 * contact back to the calling activity. Save first checks connectivity. saveContact then shows a
 * progress dialog and runs getHttpResponse on a worker thread, which stores the raw reply in the
 * response field before messaging handler. The handler runs on the thread that created the
 * activity. It dismisses the dialog, parses the reply, and either returns a result map with
 * RESULT_OK or shows an alert whose OK button closes the screen.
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
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddContact extends Activity {

	/**
	 * Form fields; the text of each becomes one key of the JSON object built in getHttpResponse.
	 */
	EditText editCompany,editFirstName,editLastName,editAddress1,editAddress2,editEmail,
    editCity,editState,editZip,editCounty,editOfficePhone,editMobilePhone;
	/**
	 * Raw server reply, written by the worker thread and parsed by handler; if the request throws
	 * it keeps its earlier value, which is null on the first try.
	 */
	String response;
	ProgressDialog progressDialog;

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);				
		setContentView (R.layout.addcontact_layout);
		
		// Get all edittext handlers
		editCompany = (EditText) findViewById(R.id.editCompany);
		editFirstName = (EditText) findViewById(R.id.editFirstName);
		editLastName = (EditText) findViewById(R.id.editLastName);
		editAddress1 = (EditText) findViewById(R.id.editAddress1);
		editAddress2 = (EditText) findViewById(R.id.editAddress2);
		editEmail = (EditText) findViewById(R.id.editEmail);
		editCity = (EditText) findViewById(R.id.editCity);
		editState = (EditText) findViewById(R.id.editState);
		editZip = (EditText) findViewById(R.id.editZip);
		editCounty = (EditText) findViewById(R.id.editCounty);
		editOfficePhone = (EditText) findViewById(R.id.editOfficePhone);
		editMobilePhone = (EditText) findViewById(R.id.editMobilePhone);
		
		Button btnCancel = (Button) findViewById(R.id.cancel_btn);
		Button btnSave = (Button) findViewById(R.id.submit_btn);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	
		// Without an active or connecting network the request is never started, and the alert
		// shown only offers to close the screen.
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                   if(checkInternetConnection())
					saveContact();
                   else
                   internetAlert();	
			}
		});	
	}
	

	public void saveContact() {

		// The dialog stays up until handler dismisses it, so it is created before the worker
		// thread starts.
		progressDialog = ProgressDialog.show(AddContact.this, "", "Please wait...");

		new Thread() {
			public void run() {
				getHttpResponse();
				// Sent whether or not the request succeeded, so the handler always runs and
				// dismisses the dialog.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	

      public void getHttpResponse()
	{

    	try
		{
    	String url = ConstantClass.server_url + "/mobile/api/contactquickadd/index.cfm";
    	
    	System.out.println("--- In add contact calling "+ url);

		URL request_url = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) request_url
		.openConnection();
		
	
		// Enabling output makes HttpURLConnection send the form body as a POST.
		connection.setDoOutput(true);
			
		OutputStreamWriter out_request = new OutputStreamWriter(
		connection.getOutputStream());
			
		PrefrenceData	prefernceData = new PrefrenceData();	
		// The stored login id is sent as gc_login_id alongside the contact data.
		String userId = prefernceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());			
		prefernceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
		
		JSONObject jobj = new JSONObject();

         
         jobj.put("company_name", editCompany.getText().toString());
         jobj.put("first_name", editFirstName.getText().toString());
         jobj.put("last_name", editLastName.getText().toString());
         jobj.put("address1", editAddress1.getText().toString());
         jobj.put("address2", editAddress2.getText().toString());
         jobj.put("city", editCity.getText().toString());
         jobj.put("state_code", editState.getText().toString());
         jobj.put("zipcode", editZip.getText().toString());
         jobj.put("county", editCounty.getText().toString());
         jobj.put("office_phone", editOfficePhone.getText().toString());
         jobj.put("mobile_phone", editMobilePhone.getText().toString());
         jobj.put("email_address", editEmail.getText().toString());
         
         // Exactly two form fields: the login id as plain text and the contact object, which
         // getQuery turns into its JSON text.
         List<Pair> params = new ArrayList<Pair>(2);
	 	
		params.add(new Pair<String, String>("gc_login_id", userId));
		params.add(new Pair<String, JSONObject>("data", jobj));
		
		// The body is form-encoded, e.g. gc_login_id=7&data=%7B%22company_name%22%3A... with the
		// JSON percent-escaped.
		out_request.write(getQuery(params));
		out_request.flush();

				StringBuffer buffer = new StringBuffer();

		BufferedReader in_request = new BufferedReader(
		new InputStreamReader(connection.getInputStream()));

		String line = null;
		while ((line = in_request.readLine()) != null) {
			buffer.append(line);
		}
		out_request.close();
		in_request.close();
			
		System.out.println("Response add contact++"+buffer.toString());
		response = buffer.toString();

	} catch (Exception e) {
		// Any failure, including an error status that makes getInputStream throw, leaves response
		// at its earlier value for handler to parse.
		e.printStackTrace();
	}	
} 

	/**
	 * Builds an application/x-www-form-urlencoded string: each key and value goes through
	 * URLEncoder with UTF-8, and the pairs are joined by &. For ("gc_login_id", "a b") then
	 * ("data", "x") the result is gc_login_id=a+b&data=x.
	 */
	private String getQuery(List<Pair> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Pair pair : params) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
			System.out.println("Value is "+URLEncoder.encode(pair.second.toString(),"UTF-8"));
		}
		System.out.println("Running getquery now.....");
		System.out.println("Result is..." + result);
		return result.toString();
	}


	/**
	 * Created while the activity is constructed, so messages from the worker thread are handled on
	 * the UI thread, where dialogs and finish may be used.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);

			try {
				progressDialog.dismiss();
				// A null or non-JSON response throws here and ends in the catch branch's
				// server-error alert.
				JSONObject jobj = new JSONObject(response);

				// A missing result key also throws; a false result shows the creation-failure
				// alert.
				boolean responseResult = jobj.getBoolean("result");

				if (responseResult) {

					JSONObject company = jobj.getJSONObject("company");
					JSONObject contact = jobj.getJSONObject("contact");
					String fname = contact.getString("first_name");
					String lname = contact.getString("last_name");
					
					// Result for the caller: ids and names from the contact object, the company
					// name from the company object, and name as first plus a space plus last, e.g.
					// Jane and Doe give Jane Doe.
					HashMap<String,String> map=new HashMap<String,String>();

					map.put("companyId",contact.getString("company_id"));
					map.put("firstName",contact.getString("first_name"));
					map.put("lastName",contact.getString("last_name"));
					map.put("companyName",company.getString("company_name"));
					map.put("name", fname+ " "+ lname);
					map.put("contactId",contact.getString("contact_id"));
					
					// Intent to send back data & result
					Intent intent = new Intent();
					intent.putExtra("vendor", map);

					// The caller reads the map from the vendor extra when it gets RESULT_OK.
					setResult(RESULT_OK, intent);
					finish();

				} else {

					final AlertDialog alertDialog = new AlertDialog.Builder(
							AddContact.this).create();
					// Touching outside does not dismiss the alert, so the user must press OK,
					// which also closes the activity.
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setMessage("Error creating contact.");

					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}

							});
					alertDialog.show();
				}

			} catch (Exception ex) {
				System.out.println("Error on login" + ex);

				AlertDialog alertDialog = new AlertDialog.Builder(
						AddContact.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server error. Please try again");

				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}

						});
				alertDialog.show();

			}
		}
	};
	
	/**
	 * Returns false when no network is active; a network that is still connecting counts as
	 * available, so the request may yet fail and end in the server-error alert.
	 */
	public boolean checkInternetConnection()
    {
		ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
    }
	
     public void internetAlert()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(AddContact.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage("Please check your internet connection. Please try again ");

		alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		     	finish();
	     	}

	  	});
	  	alertDialog.show();
	}
}
