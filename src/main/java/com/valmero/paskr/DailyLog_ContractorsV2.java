/*
 * Shows the contractor entries for one daily-log day, lets the user add more contractors fetched
 * from a server, and passes the edited list back through ConstantClass. onCreate copies
 * ConstantClass.arraySavedContractors into a local working list shown by ContractorAdapter. If a
 * network is available, getContractors runs getHttpResponse on a background thread, and the
 * handler parses the reply into three parallel lists of company names, IDs and names. The footer
 * button offers only companies not already listed. Submit writes the working list back to the
 * shared list, and validateData then decides whether to finish with RESULT_OK.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyLog_ContractorsV2 extends Activity{
	
	/**
	 * Date parts copied from ConstantClass in onCreate and used only to build the heading label.
	 */
	String daily_year,daily_month,daily_day;
	
	ListView theList;
	ContractorAdapter adapterContractors;
	
	/**
	 * Working list edited on this screen; the shared ConstantClass list has its contents replaced
	 * by this list only when submit is pressed.
	 */
	ArrayList<Contractor> arrayContractors=new ArrayList<Contractor>();
	/**
	 * Filled by the handler from the server reply, in parallel with the next two lists: index i in
	 * each describes the same contractor, so all three are appended together and read by the same
	 * index.
	 */
	ArrayList<String> arrayContractorCompanyNames=new ArrayList<String>();
	ArrayList<String> arrayContractorIDs=new ArrayList<String>();
	ArrayList<String> arrayContractorNames=new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_logs_employee_v2);
		
		daily_year=ConstantClass.DAILY_LOGS_YEAR;
		daily_month=ConstantClass.DAILY_LOGS_MONTH;
		daily_day=ConstantClass.DAILY_LOGS_DAY;
		
		
		Button submitBtn = (Button) findViewById(R.id.submit_btn);
		TextView lblProj=(TextView)findViewById(R.id.labelTop);
		lblProj.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		
		TextView lblNameDate=(TextView)findViewById(R.id.labelNameDate);
		lblNameDate.setText("Contractors "+daily_month+"-"+daily_day+"-"+daily_year);
		
		for(int i=0;i<ConstantClass.arraySavedContractors.size();i++){
			Contractor t=ConstantClass.arraySavedContractors.get(i);
			System.out.println("Name: "+t.getName()+"Company: "+t.getCompanyName()+"ID: "+t.getContractorID());
		}
		
		
		
		 // Copies the references from the shared list, so adding rows here does not change the
		 // shared list until submit.
		 arrayContractors.addAll(ConstantClass.arraySavedContractors);
		
		 theList=(ListView)findViewById(R.id.list_employees);
		 
		 adapterContractors=new ContractorAdapter(DailyLog_ContractorsV2.this, arrayContractors);
		 theList.setAdapter(adapterContractors);
		 
		 Button footerButton= new Button(this);
		 footerButton.setText("Tap to Add More");
		 footerButton.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
		 footerButton.setTypeface(null,Typeface.BOLD);
		 footerButton.setTextSize(18);
		 theList.addFooterView(footerButton);
		 
		 footerButton.setOnClickListener(new Button.OnClickListener() {
	            public void onClick(View v) {
	            	
	            	AlertDialog.Builder builder = new AlertDialog.Builder(DailyLog_ContractorsV2.this);
	            	builder.setTitle("Select Contractor");
	            	
	            	
	            	final ArrayAdapter<String> arrayNames=new ArrayAdapter<String>(DailyLog_ContractorsV2.this, android.R.layout.select_dialog_singlechoice);
	            	
	            	final ArrayList<String> arrayTempIDs = new ArrayList<String>();
	            	final ArrayList<String> arrayTempNames = new ArrayList<String>();
	            	
	    			// For each fetched company, scans the working list and skips the company if
	    			// any entry has the same company name. For example, fetched A, B, C with A
	    			// already listed gives a dialog of B and C, and arrayTempIDs and
	    			// arrayTempNames keep the same indexes as the dialog rows. Before the fetch
	    			// finishes, the lists are empty and the dialog has no rows.
	    			for(int i=0;i<arrayContractorCompanyNames.size();i++){
	    				boolean nameFoundinArray=false;
		    			for(int x=0;x<arrayContractors.size();x++){
		    				String tempCompanyName=arrayContractors.get(x).getCompanyName();
		    				
		    				if(tempCompanyName.equals(arrayContractorCompanyNames.get(i))){
		    					nameFoundinArray=true;
		    				}
		    				
		    			}
		    			if(nameFoundinArray==false){
		    				arrayTempIDs.add(arrayContractorIDs.get(i));
		    				arrayNames.add(arrayContractorCompanyNames.get(i));
		    				arrayTempNames.add(arrayContractorNames.get(i));
		    			}
	    				
	    			}
	    			
	            	
	            	 // add a radiobutton list
	            	 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int id) {
	                     dialog.dismiss();
	                     }
	                     });
	                 builder.setAdapter(arrayNames, new DialogInterface.OnClickListener() {
			    		     public void onClick(DialogInterface dialog, int item) {
			    		    	 // Builds the entry from the chosen row's index in the filtered
			    		    	 // parallel lists, with three empty strings and action type "new";
			    		    	 // loadListView then rebuilds the adapter and scrolls to the end.
			    		    	 Contractor t=new Contractor(arrayTempNames.get(item), "", "", "", arrayTempIDs.get(item),arrayNames.getItem(item),"new","0");
			    		    	 arrayContractors.add(t);
			    		    	 loadListView();
			    		    	
			    				                
			    		   }
	                                     }
	                 );
	                       
	                builder.show();
	 
	            }
	        });
		
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				hideKeyboard();

				String devicesInfo = "DailyLog_Contractors v2 pressed submit";
				PaskrLog.addText(devicesInfo, DailyLog_ContractorsV2.this.getApplicationContext());
				
				// Replaces the shared list's contents before validating, because validateData and
				// the calling screen both read ConstantClass.arraySavedContractors.
				ConstantClass.arraySavedContractors.clear();
				ConstantClass.arraySavedContractors.addAll(arrayContractors);
			    validateData();
				
			}
		});
		
		// Without a network, no fetch is started and the alert's OK button closes the screen.
		boolean connection =checkInternetConnection();
		if(connection==true){
			getContractors();
		}
		else{
			internetAlert();
		}
		
		
	}
	
	public void validateData(){
		
		String blankhrs;
		String blankItem;
		
		boolean blankFound=false;
		
		for(int i=0;i<ConstantClass.arraySavedContractors.size();i++){
			Contractor t=ConstantClass.arraySavedContractors.get(i);
			blankhrs=t.getHours();
			blankItem=t.getTask();
			String blankPresent=t.getNumberPresent();
			String actionType=t.getActionType();
			
			
			// Java binds && tighter than ||, so a blank task or blank hours flags the entry
			// whatever its action type, while a blank number present flags it only when the action
			// type is not "delete".
			if(blankItem.equals("")||blankhrs.equals("")||blankPresent.equals("") && !actionType.equals("delete")){
				blankFound=true;
				break;
			}
			
		}
		
		if(blankFound==true){
			final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(DailyLog_ContractorsV2.this);
			myAlertDialog.setMessage("Some information is blank; save anyway?");
			// "Yes" saves the list as it stands; "Cancel" only closes the dialog and leaves the
			// screen open for editing.
			myAlertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
						saveItems();
			    }
			});
			
			myAlertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
			    }
			});
			myAlertDialog.show();
		  }else{
			  saveItems();
		  }
		
	}
	
	/**
	 * Drops shared entries with blank hours or a blank task, then finishes. Example: [blank,
	 * blank, full] removes index 0, steps back, removes the shifted blank at index 0 again, then
	 * keeps the full entry.
	 */
	public void removeBlankItems(){
		
		
		for(int i=0;i<ConstantClass.arraySavedContractors.size();i++){
			Contractor t=ConstantClass.arraySavedContractors.get(i);
			String blankhrs=t.getHours();
			String blankItem=t.getTask();
			if(blankhrs.equals("")||blankItem.equals("")){
				ConstantClass.arraySavedContractors.remove(i);
				// stay on this index, the next item has shifted into it
				i--;
			}
		}
		saveItems();
		
	}
	
	/**
	 * Finishes the screen with RESULT_OK; the result data is the shared list already written on
	 * submit.
	 */
	public void saveItems(){
		
		Intent intent = new Intent();
		// The intent carries no extras; the caller reads the saved list from ConstantClass.
		setResult(RESULT_OK,intent);
		finish();
		
	}
	
	
	/**
	 * Replaces the adapter instead of notifying the old one. The scroll is posted so it runs after
	 * the ListView has taken the new rows, and getCount includes the footer, so the selection
	 * lands on the footer button.
	 */
	public void loadListView(){
		
		adapterContractors=new ContractorAdapter(DailyLog_ContractorsV2.this, arrayContractors);
		theList.setAdapter(adapterContractors);
		theList.post(new Runnable() {

            public void run() {
            	theList.setSelection(theList.getCount() - 1);
            }
        });
		
	}
	
	
	
	/**
	 * Shown by getContractors and dismissed by the handler once the worker thread has finished.
	 */
	ProgressDialog progressDialog;
	
	
	/**
	 * Written on the worker thread and read by the handler after the message arrives; it stays
	 * null if the first request fails.
	 */
	String response;

	
	public void getContractors() {
		
		progressDialog = ProgressDialog.show(this,"", "Please wait...");
		(new Thread() {
			@Override
			public void run() {

			getHttpResponse();

				// Sent whether or not the request succeeded, so the progress dialog is dismissed
				// in every case.
				handler.sendEmptyMessage(0);
			}
		}).start();
		

		
	}
	
	public void getHttpResponse(){
		
		try {
			URL obj = new URL(ConstantClass.DailyLogSubcontractotAddmore_url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setDoOutput(true);		
			OutputStreamWriter con_output = new OutputStreamWriter(con.getOutputStream());
			
			PrefrenceData authData = new PrefrenceData();
			// Form-encoded body made from the stored login id and bid id, with daily_log fixed at
			// 2.
			String post_params="gc_login_id="+authData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, this.getApplicationContext())+"&bidid="+authData.getPrefrenceData(ConstantClass.PREF_BIDID, this.getApplicationContext())+"&daily_log=2";
			
			
			con_output.write(post_params);
			con_output.flush();
			StringBuffer stringBuffer = new StringBuffer();
			BufferedReader response_in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			// readLine strips line breaks, so the body is joined into one string before it is
			// parsed as JSON.
			while ((line = response_in.readLine()) != null) {
				stringBuffer.append(line);
			}
			con_output.close();
			response_in.close();
			
			System.out.println("Response++"+stringBuffer.toString());
			response=stringBuffer.toString();
			

		} catch (Exception ex) {
			// Any failure leaves response unchanged, and the handler then fails to parse it and
			// shows its server-error alert.
			ex.printStackTrace();
		
		}
		
	}
	
	/**
	 * True when the active network is connected or still connecting; a null active network means
	 * there is no connection.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(this.CONNECTIVITY_SERVICE);
		NetworkInfo nf = cm.getActiveNetworkInfo();
		if (nf != null && nf.isConnectedOrConnecting()) {
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Cannot be dismissed by tapping outside, and OK finishes the activity, so the screen cannot
	 * be used without a network.
	 */
	public void internetAlert(){
		final AlertDialog alert=new	AlertDialog.Builder(this).create();
		alert.setCanceledOnTouchOutside(false);
		alert.setMessage("Please check your internet connection. Please try again ");
		
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			finish();
				
			}
		});
		alert.show();
 }
	
	
/**
 * Created by a field initializer during construction on the main thread, so handleMessage runs on
 * the UI thread and can dismiss the dialog and change views.
 */
private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				JSONObject mainObj = new JSONObject(response);	
				status=mainObj.getString("Type");
				message=mainObj.getString("Message");
				code=mainObj.getString("Code");
				
				System.out.println("Type +++++++++++"+status);
				System.out.println("message +++++++++++"+message);
				System.out.println("code +++++++++++"+code);
				
				// Only these two Type values count as failures; any other value is treated as
				// success and its payload is read.
				if(status.equals("Failed") || status.equals("error")){
                    runOnUiThread(new Runnable() {

                        public void run() {
                        	final AlertDialog alert=new	AlertDialog.Builder(DailyLog_ContractorsV2.this).create();
                    		alert.setMessage("Error getting contractors. Server or internet error.\n" +
                    				"Additional information: "+message);
                    		Log.e("alert",message);
                    		alert.setButton("OK", new DialogInterface.OnClickListener() {
                    			public void onClick(DialogInterface dialog, int which) {
                    			
                    				finish();
                    				
                    		}
                    		});
                    		alert.show();
                        }
                        });
                }
				else{
				    // A missing Payload or Results key, or a missing field in a result, throws
				    // into the catch below.
				    JSONObject myObj=mainObj.getJSONObject("Payload");
                    JSONArray myPayloadArr=myObj.getJSONArray("Results");

                        for (int i = 0; i < myPayloadArr.length(); i++) {
                            JSONObject resultObj=myPayloadArr.getJSONObject(i);
                            
                            String name=resultObj.getString("sub_name");
                            String id=resultObj.getString("subcontractor_id");
                            String companyName=resultObj.getString("company_name");
                            
                            arrayContractorCompanyNames.add(companyName);
                            arrayContractorIDs.add(id);
                            arrayContractorNames.add(name);
                            					
                        }
                            // For a non-failure status, the lists are filled whatever the value,
                            // but the list view is rebuilt only when Type is "ok".
                            if (status.equals("ok")){
                            	
                            	loadListView();

                            }
                           
                           }
				
				
			}
				catch (Exception e) {
				// Reached by parse errors, missing keys or an unset response; OK closes the
				// screen.
				System.out.println("Error on login" + e);
				final AlertDialog alert1 = new AlertDialog.Builder(DailyLog_ContractorsV2.this).create();
				alert1.setCanceledOnTouchOutside(false);
				alert1.setMessage("Server error. Please try again");
				
				alert1.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					finish();
				
					}
				});
				alert1.show();
			  }
		    }
	    };
       
       
       /**
        * Set by the handler; message is also read later by the error dialog's Runnable.
        */
       String status,message,code;
       
       
       /**
        * Clears focus first, then hides the soft keyboard using the focused view's window token.
        */
       private void hideKeyboard() {
   		// Check if no view has focus:
   		View view = this.getCurrentFocus();
   		if (view != null) {
   			view.clearFocus();
   			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
   			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
       	}
       }



	
	


	
}
