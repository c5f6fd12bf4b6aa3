/*
 * Lists the purchases of the project saved in preferences and opens one in PurchasesMain when it
 * is tapped. Each server call runs on a background thread that stores the raw body in the shared
 * response field and then sends an empty message. A Handler on the UI thread then parses that
 * body. The list request feeds showList. A row tap stores the selected expense, PO and date, then
 * getPO fetches the details and passes them on as extras. The add button opens PurchasesNeedPO,
 * and any RESULT_OK coming back clears the selection and reloads the list.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class PurchasesList extends Activity {
	
	/**
	 * Parsed list from the server. showList builds one label per entry, and the click listener
	 * looks entries up again by list position.
	 */
	JSONArray arrayObjects;
	ListView list;
	ProgressDialog progressDialog;
	/**
	 * Raw body of the latest request, or null after a failed one. Both requests share it, and each
	 * handler reads it only after its own thread has stored it.
	 */
	String response;
	
	/**
	 * Filled from the tapped row before getPO runs. selectedPO and selectedExpense are sent to the
	 * server, and selectedDate is forwarded to PurchasesMain.
	 */
	String selectedPO = "";
	String selectedExpense = "";
	String selectedDate = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.purchases_list);	
		
		list = (ListView)findViewById(R.id.listPurchases);		
				
		// The list is loaded only when a network is up; otherwise a blocking alert offers only to
		// leave the screen.
		if(CheckInternetConnection()){
			getPurchasesList();			
		}else{
			Internet_alert();
		}		
		
		Button buttonAdd = (Button)findViewById(R.id.buttonAdd);
		
		buttonAdd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Project id and name come from preferences, so the new purchase starts on the
				// same project as this list.
				Intent purchasesIntent = new Intent(v.getContext(), PurchasesNeedPO.class);
				
				PrefrenceData prefrenceData = new PrefrenceData();
				
				String bidid = prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
				String projectName = prefrenceData.getPrefrenceData("projectName", getApplicationContext());
				purchasesIntent.putExtra("projectName", projectName);
				purchasesIntent.putExtra("bidid", bidid);
				
				// Request code 1 is one of the codes onActivityResult checks, so a successful add
				// reloads the list.
				startActivityForResult(purchasesIntent,1);
			}	
		});
	}
	
	/**
	 * Builds one display string per JSON entry. It must run after arrayObjects is set, which
	 * listHandler does just before calling it.
	 */
	private void showList(){
		ArrayList<String> arrayli = new ArrayList<String>();
		
		for(int i = 0; i < arrayObjects.length(); i++){
			try {
				JSONObject obj = arrayObjects.getJSONObject(i);
				// Entries with a real PO number show it. For example, PO_number "1234" and cost
				// "50" give the date followed by "1234   $50". An empty or "Pending" PO_number
				// gives the date followed by "Expense $50".
				if (!obj.getString("PO_number").equals("") && !obj.getString("PO_number").equals("Pending")){
					arrayli.add(obj.getString("date") + " " + obj.getString("PO_number") + "   $" + obj.getString("cost"));
				}else{
					arrayli.add(obj.getString("date") + " Expense $" + obj.getString("cost"));
				}
				
			} catch (Exception e) {
				// An entry missing one of these keys is logged and gets no row.
				Log.e("List JSON error",e.toString());
			}
		}
		
				
		ArrayAdapter<String> adapter = new ArrayAdapter<String>
			(this, R.layout.company_list_show, R.id.textname, arrayli);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The click position is used directly as an index into arrayObjects.
					JSONObject obj = arrayObjects.getJSONObject(position);
					selectedExpense = obj.getString("expense_id");
					selectedPO = obj.getString("PO_number");
					selectedDate = obj.getString("date");
					// The selected fields must be set before getPO starts, because its background
					// thread reads them to build the request.
					getPO();
				} catch (Exception e) {
					Log.e("JSON error", e.toString());
				}			
			}
		});
	}

	public void getPurchasesList(){
		// The dialog is dismissed by listHandler once the request thread finishes, whether or not
		// the request succeeded.
		progressDialog = ProgressDialog.show(PurchasesList.this, "", "Please wait...");
		
		new Thread() {
			public void run() {
				getListHttpResponse();
				// The message is sent only after getListHttpResponse has stored response, so the
				// handler always sees this request's result.
				listHandler.sendEmptyMessage(0);
			}
		}.start();
		
	}
	
	/**
	 * This Handler is created as a field on the UI thread, so handleMessage runs there and may
	 * touch views and dialogs.
	 */
	private Handler listHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			progressDialog.dismiss();
			
			try {
				// A null or malformed body throws inside this try and is only printed, leaving the
				// previous list on screen.
				arrayObjects = new JSONArray(response);		
				
				showList();				
				
			} catch (Exception e) {				
				System.out.println("Error in purchases list..." + e);
			}				
		}
	};
	
	public void getListHttpResponse(){
		try {	
			
			//Set the connection
			URL url = new URL(ConstantClass.server_url + "/mobile/api/expenses/index.cfm"); //define url to send
			
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();			
			// Enabling output makes HttpURLConnection send a POST, with the form-encoded
			// parameters below as its body.
			connection.setDoOutput(true);				
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
			
			// Send the request
			
			PrefrenceData prefrenceData = new PrefrenceData();
			
			String gc_login_id = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			String bidid = prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
			
			System.out.println("------ Get Purchase List -------");
			
			List< Pair > params = new ArrayList< Pair >(3);
			params.add(new Pair < String, String > ("gc_login_id", gc_login_id));	
			params.add(new Pair < String, String > ("bidid", bidid));
			// Type "99" selects the purchase list call on this endpoint; gc_login_id and bidid
			// come from preferences.
			params.add(new Pair < String, String > ("type", "99"));			
			writer.write(getQuery(params));
			writer.flush();
			
			// Get the response
			StringBuffer answer = new StringBuffer();
			// Opening the input stream completes the request. An error status throws here, and the
			// catch below turns it into a null response.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = null;
			
			while ((line = reader.readLine()) != null) {
				// readLine drops line breaks, so a multi-line JSON body is joined into one line.
				// JSON does not depend on those breaks.
				answer.append(line);
			}
			
			writer.close();
			reader.close();
			
			System.out.println("Response from purchases list --- " + answer.toString());
			
			response = answer.toString();			
			
		} catch (Exception e) {
			// A null response makes listHandler's parse fail, so a failed request shows nothing
			// new.
			response = null;
			e.printStackTrace();
		}				
		
	}
	
	public void getPO(){
		// HandlerPO dismisses this dialog after the detail request returns.
		progressDialog = ProgressDialog.show(PurchasesList.this, "", "Please wait...");
		
		new Thread() {
			public void run() {
				getPOHttpResponse();
				HandlerPO.sendEmptyMessage(0);
			}			
		}.start();		
	}
	
	private Handler HandlerPO = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			progressDialog.dismiss();
			
			try {
				// A null response or any missing key below throws, and the catch shows the retry
				// message instead of opening the purchase.
				JSONObject jobj = new JSONObject(response);
				String bidid = jobj.getString("bidid");
				String po_number = jobj.getString("po_number");
				String expense_id = jobj.getString("expense_id");
				String project = jobj.getString("project");
				// The date comes from the tapped list row, not from this response.
				String date = selectedDate;
				String amount = jobj.getString("amount");
				String paid_via = jobj.getString("paid_via");
				String payment_type_id = jobj.getString("payment_type_id");		
				String total = jobj.getString("total");
				String has_photo = jobj.getString("has_photo");
				String vendor_company_name = jobj.getString("vendor_company_name");
				String vendor_id = jobj.getString("vendor_id");
				String description = jobj.getString("description");
				String invoice_number = jobj.getString("invoice_number");
				
				// Each cost code object is turned back into its JSON text, so PurchasesMain gets a
				// list of strings to parse.
				JSONArray costCodeArray = jobj.getJSONArray("cost_codes");
				
				ArrayList<String> costCodesList = new ArrayList<String>();
				
				for(int i = 0; i < costCodeArray.length(); i++){
					String costCodeObj = costCodeArray.getJSONObject(i).toString();
					
					costCodesList.add(costCodeObj);
				}
				
				Intent intent = new Intent(getApplicationContext(), PurchasesMain.class);
				intent.putExtra("id", bidid);
				intent.putExtra("po", po_number);
				intent.putExtra("expense_id", expense_id);
				intent.putExtra("project", project);
				intent.putExtra("date", date);
				intent.putExtra("amount", amount);
				intent.putExtra("paid_via", paid_via);				
				intent.putExtra("payment_type_id", payment_type_id);
				intent.putExtra("total", total);
				intent.putExtra("has_photo", has_photo);
				intent.putExtra("vendor_company_name", vendor_company_name);
				intent.putExtra("vendor_id", vendor_id);
				// "1" marks the purchase as already saved. PurchasesNeedPO sends "0" for a new
				// one.
				intent.putExtra("exists", "1");
				intent.putExtra("cost_codes", costCodesList);
				intent.putExtra("description", description);
				intent.putExtra("invoice", invoice_number);
				String imageData = "";
				
				JSONArray jImageArray = jobj.getJSONArray("photo_data");
				
				// Only the first photo entry is forwarded. An empty array leaves photo_data as an
				// empty string.
				if(jImageArray.length() > 0){
					System.out.println("in photo data");
					imageData = jImageArray.getString(0);
				}
				
				intent.putExtra("photo_data", imageData);
				
				// Request code 1 makes a RESULT_OK from PurchasesMain reload this list.
				startActivityForResult(intent, 1);
				
			} catch (Exception e) {
				System.out.println("Error in GET PO..." + e);
				displayMessage("Failed to get purchase. Please try again later.");
			}				
		}
	};
	
	public void getPOHttpResponse(){
		try {	
			
			//Set the connection
			URL url = new URL(ConstantClass.server_url + "/mobile/api/expense/getPO?"); //define url to send
			
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();			
			connection.setDoOutput(true);				
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
			
			// Send the request
			
			PrefrenceData prefrenceData = new PrefrenceData();
			
			String gc_login_id = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			String bidid = prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
			
			System.out.println("------ Get PO -------");
			
			List< Pair > params = new ArrayList< Pair >(4);
			params.add(new Pair < String, String > ("gc_login_id", gc_login_id));	
			params.add(new Pair < String, String > ("bid_id", bidid));
			// The PO number and expense id of the tapped row identify which purchase to fetch.
			params.add(new Pair < String, String > ("po_number", selectedPO));
			params.add(new Pair < String, String > ("expense_id", selectedExpense));
			
			writer.write(getQuery(params));
			writer.flush();
			
			// Get the response
			StringBuffer answer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = null;
			
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			
			writer.close();
			reader.close();
			
			System.out.println("Response from get PO --- " + answer.toString());
			
			response = answer.toString();	
			
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		}				
	}
	
	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) { 
	    // Either request code with RESULT_OK means a purchase may have changed, so the selection
	    // is cleared and the whole list is fetched again.
	    if((requestCode == 1 ||requestCode == 2) && resultCode == RESULT_OK){
	    	selectedDate = "";
	    	selectedExpense = "";
	    	selectedPO = "";
	    	getPurchasesList();
	    }
	    
	}    
	
	/**
	 * Joins URL-encoded key=value pairs with "&". For example, gc_login_id "a b" and type "99"
	 * give "gc_login_id=a+b&type=99".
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
			// A null value throws NullPointerException here. The request method's catch turns that
			// into a null response.
			result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
		}
		
		System.out.println("Running getquery.....");	  
		System.out.println("Result is..." + result);
		
		return result.toString();
	}
	
	// checks for an active network connection
	public boolean CheckInternetConnection() {
		// This is true while a network is connected or still connecting; it says nothing about
		// reaching the server.
		NetworkInfo networkInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	// show the error and a button that returns to the previous screen
	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Touching outside the dialog cannot close it, so the button, which finishes this screen,
		// is the way out.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage("Error getting purchases from server. Check your internet connection.");
		alertDialog.setButton("Return to previous screen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.show();
	}
	
	 private void displayMessage(String message){
 		AlertDialog alertDialog = new AlertDialog.Builder(PurchasesList.this).create();
 		alertDialog.setTitle("Error");
 		alertDialog.setMessage(message);
 		// The listener does nothing, so pressing OK only closes the dialog and the user stays on
 		// the list.
 		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
            		return;
            	}
            });  
 		
 		alertDialog.show();
 	}
}
