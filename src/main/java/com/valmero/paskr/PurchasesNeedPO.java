/*
 * Starts a new purchase: the user picks a project and says whether it needs a purchase order. The
 * server then issues an expense id, and a PO number as well, before PurchasesMain opens with
 * exists "0". Projects load when the screen opens and go to PurchasesSelectProject, which returns
 * the chosen name and id. The Yes and No buttons set isPO and then start getPurchaseOrderNumber,
 * whose handler reads the shared response field. When PurchasesMain returns RESULT_OK, this screen
 * passes RESULT_OK back and closes, which makes PurchasesList reload.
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
import android.widget.Button;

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

public class PurchasesNeedPO extends Activity {
	Button buttonProject;
	ProgressDialog progressDialog;
	String response;
	
	/**
	 * Starts empty so the Yes and No buttons refuse to go on until a project is set from the
	 * extras or the picker.
	 */
	String selectedProject = "";
	String selectedProjectID = "";
	
	/**
	 * Set by the Yes or No button just before the request. getPOHttpResponse and handlerPO both
	 * read it, so it must not change while the request runs.
	 */
	boolean isPO = false;
	
	/**
	 * Parallel lists in which the same index holds a project's name and its bid id. Both are sent
	 * to the project picker.
	 */
	ArrayList<String> arrayProjects = new ArrayList<String>();
	ArrayList<String> arrayProjectIds = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.purchasesneedpo_layout);

		Button buttonNo = (Button)findViewById(R.id.buttonNo);
		Button buttonYes = (Button)findViewById(R.id.buttonYes);
		
		buttonProject = (Button)findViewById(R.id.buttonProject);
		
		// PurchasesList passes the project from preferences, so the current project is
		// preselected.
		if(getIntent() != null){
			if(getIntent().getExtras() != null){
				String project = getIntent().getExtras().getString("projectName");
				String bidid = getIntent().getExtras().getString("bidid");
				selectedProject = project;
				selectedProjectID = bidid;
				buttonProject.setText(selectedProject);
			}
		}
		
		buttonNo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Without a project there is no bidid to send, so the user is asked to choose one
				// first.
				if(selectedProject.equals("")){
					AlertDialog alertDialog = new AlertDialog.Builder(PurchasesNeedPO.this).create();
					alertDialog.setTitle("No Project");
					alertDialog.setMessage("Please select a project first.");
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});  
					alertDialog.show();
				}else{
					isPO = false;
					getPurchaseOrderNumber();	
				}
			
			}
			
		});
		
		buttonYes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(selectedProject.equals("")){
					AlertDialog alertDialog = new AlertDialog.Builder(PurchasesNeedPO.this).create();
					alertDialog.setTitle("No Project");
					alertDialog.setMessage("Please select a project first.");
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});  
					alertDialog.show();
				}else{
					isPO = true;
					getPurchaseOrderNumber();	
				}
			
			}
			
		});
		
		buttonProject.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent purchasesIntent = new Intent(v.getContext(), PurchasesSelectProject.class);						
				// The lists are empty if the project load has not finished or has failed.
				purchasesIntent.putExtra("projects", arrayProjects);
				purchasesIntent.putExtra("project_ids", arrayProjectIds);
				
				// Request code 1 is handled in onActivityResult by taking the picked project's
				// name and id.
				startActivityForResult(purchasesIntent, 1);
			}	
		});
		
		// The Yes and No buttons still work offline for the preselected project, but the picker
		// list stays empty.
		if(CheckInternetConnection()){		
			getProjects();
		}else{
			Internet_alert();
		}	 
	}
	
	//Get project list
    public void getProjects(){      		
		progressDialog = ProgressDialog.show(PurchasesNeedPO.this, "", "Please wait...");
		
		new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
			
		}.start();
		
	}	
	
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // The dialog is dismissed before parsing, so it closes even when the response cannot
            // be read.
            progressDialog.dismiss();
            
            // The lists are cleared before parsing so a reload never duplicates entries. A null or
            // broken response leaves them empty.
            arrayProjectIds.clear();
            arrayProjects.clear();
            
            try {
            	JSONObject jobj = new JSONObject(response);
				JSONArray jarray = jobj.getJSONArray("projectList");
				
                for(int i = 0; i < jarray.length(); i++){
					JSONObject obj = jarray.getJSONObject(i);
					
					//Only projects with status 4 or 5 are listed
					if(obj.getString("status_id").equals("4") || obj.getString("status_id").equals("5")){
						arrayProjects.add(obj.getString("project"));
						arrayProjectIds.add(obj.getString("bid_id"));
					}
                }

            } catch (Exception e) {
				Log.e("Crashing employeeList", e.toString());
			}

        }
	};
	
	public void getHttpResponse(){
		try {	
			
			
			PrefrenceData prefrenceData = new PrefrenceData();
			
			String gc_login_id = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());				
			
			//Set the connection
			URL url = new URL(ConstantClass.server_url + "/mobile/api/expenses/index.cfm"); //define url to send		
					
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();			
			connection.setDoOutput(true);				
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
			
			// Send the request
			List< Pair > params = new ArrayList< Pair >(3);
			params.add(new Pair < String, String > ("gc_login_id", gc_login_id));		
			// Type "12" asks this endpoint for the project list.
			params.add(new Pair < String, String > ("type", "12"));			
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
			
			System.out.println("Response from get employee list--- " + answer.toString());
			
			response = answer.toString();				
			
		} catch (Exception e) {
			// Unlike the other request methods, this leaves response as it was when the request
			// fails.
			e.printStackTrace();
		}				
		
	}
	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) { 	   
	    
	    // The picker returns its choice under "project" and "id" and replaces the current
	    // selection.
	    if(requestCode == 1 && resultCode == RESULT_OK){
	    	System.out.println("In activity result need PO screen");
	    	selectedProject = data.getStringExtra("project");
	    	selectedProjectID = data.getStringExtra("id");
	    	System.out.println("Project: " + selectedProject + " ID: " + selectedProjectID);
	    	buttonProject.setText(selectedProject);
	    }
	    
	    // Request code 2 comes from PurchasesMain. Returning RESULT_OK lets PurchasesList refresh
	    // its list.
	    if(requestCode == 2 && resultCode == RESULT_OK){
	    	setResult(RESULT_OK);
	    	finish();
	    }
	}    
	
	public void getPurchaseOrderNumber(){
		progressDialog = ProgressDialog.show(PurchasesNeedPO.this, "", "Please wait...");
		
		new Thread() {
			public void run() {
				// Clearing response first matters because getPOHttpResponse keeps the old value on
				// failure. Without it, handlerPO could parse the earlier project list body instead
				// of showing the error.
				response = null;
				getPOHttpResponse();
				handlerPO.sendEmptyMessage(0);
			}
			
		}.start();
		
	}
	private Handler handlerPO = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            progressDialog.dismiss();
            
            
            try {
            	JSONObject jobj = new JSONObject(response);			
				// new_PO_number is read for both choices, so a response without it fails even when
				// no PO is wanted.
				String po = jobj.getString("new_PO_number");				
				String expense_id = jobj.getString("expense_id");

				// Yes forwards the issued PO number, while No forwards an empty one. Both send the
				// expense id and exists "0" and use request code 2.
				if(isPO){					
					
					Intent intent = new Intent(getApplicationContext(), PurchasesMain.class);
					intent.putExtra("po", po);
					intent.putExtra("expense_id", expense_id);
					intent.putExtra("project", selectedProject);
					intent.putExtra("id", selectedProjectID);
					intent.putExtra("exists", "0");
					
					startActivityForResult(intent, 2);
				}else{
					Intent intent = new Intent(getApplicationContext(), PurchasesMain.class);
					intent.putExtra("po", "");
					intent.putExtra("expense_id", expense_id);
					intent.putExtra("project", selectedProject);
					intent.putExtra("id", selectedProjectID);
					intent.putExtra("exists", "0");
					
					startActivityForResult(intent, 2);
				}					
				
            } catch (Exception e) {
				// Any parse failure, including a null response after a failed request, ends here
				// with a dismissible alert, and the user stays on this screen.
				Log.e("Crashing", "handler PO");
				AlertDialog alertDialog = new AlertDialog.Builder(PurchasesNeedPO.this).create();
				alertDialog.setTitle("Error");
				alertDialog.setMessage("Error getting PO number from server. Check internet connection and try again.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		              dialog.dismiss();
		            }
		        });   
				alertDialog.show();
			}				
        }
	};
	
	public void getPOHttpResponse(){
		try {	
			PrefrenceData prefrenceData = new PrefrenceData();
			
			prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
			String gc_login_id = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());				
			
			//Set the connection
			URL url = new URL(ConstantClass.server_url + "/mobile/api/expenses/index.cfm"); //define url to send		
			
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();			
			connection.setDoOutput(true);				
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
			
			// Send the request
			List< Pair > params = new ArrayList< Pair >(4);
			params.add(new Pair < String, String > ("gc_login_id", gc_login_id));				
			// The project id comes from the selection on this screen, not from preferences.
			params.add(new Pair < String, String > ("bidid", selectedProjectID));
			// Type "10" asks for a new expense. is_purchace_order is "1" when Yes was chosen and
			// "0" for No.
			params.add(new Pair < String, String > ("type", "10"));
			
			if(isPO){
				params.add(new Pair < String, String > ("is_purchace_order", "1"));
			}else{
				params.add(new Pair < String, String > ("is_purchace_order", "0"));
			}
						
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
			
			System.out.println("Response from get po num--- " + answer.toString());
			
			response = answer.toString();				
			
		} catch (Exception e) {
			e.printStackTrace();
		}				
		
	}
	
	/**
	 * Builds a form body of URL-encoded key=value pairs joined by "&". A null value throws, and
	 * the caller's catch handles it.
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
		System.out.println("Result is..." + result);
		
		return result.toString();
	}
	
	// checks for an active network connection
	public boolean CheckInternetConnection() {
		NetworkInfo networkInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}	 
	
	// show the error and a button that returns to the previous screen
	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The dialog cannot be closed by touching outside it; its only button finishes this
		// screen.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage("Error getting projects from server. Check your internet connection.");
		alertDialog.setButton("Return to previous screen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.show();
	}
}
