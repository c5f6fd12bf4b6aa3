/*
 * Fetches the contacts of the stored bid and lists them; tapping a contact offers call, text and
 * email actions. On create it checks connectivity, then posts the stored login and bid ids to the
 * contacts URL on a worker thread. That thread leaves the raw reply in the response field and
 * signals the main-thread handler. The handler parses the JSON into seven parallel per-contact
 * lists and calls displayList. The add button opens AddContact.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayProjectContacts extends Activity
{
	ProgressDialog progressDialog;
	
	String bidID = "";
	/**
	 * Written by the worker thread and read by the handler only after the signal is sent. If the
	 * request throws it stays empty, so the parse fails and the error dialog is shown.
	 */
	String response = "";
	int listSize = 0;
	ListView listContacts;
	
	/**
	 * Parallel lists: index j in every list belongs to the same contact, since the handler appends
	 * to all seven in one pass. displayList and the item click handler index them by the same
	 * position.
	 */
	ArrayList<String> arrayFirstName = new ArrayList<String>();
	ArrayList<String> arrayLastName = new ArrayList<String>();
	ArrayList<String> arrayPhoneNumber = new ArrayList<String>();
	ArrayList<String> arrayCompanyName = new ArrayList<String>();
	ArrayList<String> arrayContactID = new ArrayList<String>();
	ArrayList<String> arrayEmail = new ArrayList<String>();
	ArrayList<String> arrayMobilePhone = new ArrayList<String>();
	
	/**
	 * Set from the reply's Type, Message and Code keys; message is shown as-is when Type reports
	 * failure.
	 */
	String status;
	String message;
	String code;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_project_contacts);		
			
		listContacts = (ListView) findViewById(R.id.list);
		
		Button addContact = (Button)findViewById(R.id.submit_btn);
		addContact.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), AddContact.class);
				startActivity(intent);
			}
		});

		// Without an active network no request is made, and the user only gets the alert.
		if(checkInternetConnection() == true)
		{
			getProjectContacts();
		}
		else
		{
			internetAlert();
		}
		
	}
	
	/**
	 * Builds one row per contact from "first last" and the company name, in list order. The row
	 * position therefore matches the index in the parallel lists.
	 */
	public void displayList()
	{
		ArrayList<ProjectContact> mydata = new ArrayList<ProjectContact>();
		
		for(int j=0;j<arrayFirstName.size();j++)
		{
			String fullName = arrayFirstName.get(j)+" "+arrayLastName.get(j);
			mydata.add(new ProjectContact(fullName,arrayCompanyName.get(j)));
		}
			
		ProjectContactAdapter projectContactAdapter = new ProjectContactAdapter(DisplayProjectContacts.this,mydata);
		listContacts.removeAllViewsInLayout();

		listContacts.setAdapter(projectContactAdapter);
		listContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> a, View v, final int position, long id) 
			{
				final String full_Name = arrayFirstName.get(position)+" "+arrayLastName.get(position);
				String theNumber = arrayPhoneNumber.get(position);
				String theMobileNumber = arrayMobilePhone.get(position);
				final String theEmail = arrayEmail.get(position);
				
				// These three lists hold one entry per dialog row. A nonempty phone adds two rows
				// with the same number: one the click handler dials, then one it texts. A nonempty
				// email adds one row. Example: office 5551234567, no mobile, email set gives the
				// rows "(555) 123-4567 Office", "(555) 123-4567" and the email address.
				final ArrayList<String> arrayType = new ArrayList<String>();
				final ArrayList<String> arrayLabel = new ArrayList<String>();
				final ArrayList<String> arrayValues = new ArrayList<String>();
				
				if(!theNumber.equals("")){
					arrayType.add("\uF095");
					arrayValues.add(theNumber);
					
					arrayType.add("\uF27A");
					arrayValues.add(theNumber);
					
					arrayLabel.add(FormatStringAsPhoneNumber(theNumber)+" Office");
					arrayLabel.add(FormatStringAsPhoneNumber(theNumber));
				}
				
				if(!theMobileNumber.equals("")){
					arrayType.add("\uF095");
					arrayValues.add(theMobileNumber);
					
					arrayType.add("\uF27A");
					arrayValues.add(theMobileNumber);
					
					arrayLabel.add(FormatStringAsPhoneNumber(theMobileNumber)+" Mobile");
					arrayLabel.add(FormatStringAsPhoneNumber(theMobileNumber));
				}
					
				if(!theEmail.equals("")){
					arrayType.add("\uf0e0");
					arrayValues.add(theEmail);
					
					arrayLabel.add(theEmail);
				}
				
				System.out.println("Name: "+full_Name +" Email: "+theEmail+" Phone: "+theNumber);
				
				// The adapter takes arrays; each type string marks the row's action here and is
				// also passed to the adapter with the label.
				String[] labelArray = arrayLabel.toArray(new String[arrayLabel.size()]);
				String[] typeArray = arrayType.toArray(new String[arrayType.size()]);
				
				
				@SuppressWarnings("deprecation")
				final ArrayAdapterIconText theAdapter = new ArrayAdapterIconText(DisplayProjectContacts.this, typeArray, labelArray);
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(DisplayProjectContacts.this);
				// which is the tapped row index and matches the order the rows were added above.
				// Each type check runs the action for that row.
				builder.setTitle(full_Name).setAdapter(theAdapter, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   
				            if (arrayType.get(which).equals("\uF095")){
				            	try{
				            		// ACTION_DIAL opens the dialer with the number filled in; the
				            		// user still has to place the call.
				            		Intent callIntent = new Intent(Intent.ACTION_DIAL);
									callIntent.setData(Uri.parse("tel:"+arrayValues.get(which)));
									startActivity(callIntent);
								}
								catch (Exception e){
									displayMessage("Failed to place call. Check to make sure your device can make calls.");
								}
				            }
				            
				            if (arrayType.get(which).equals("\uF27A")) {
				            	
				            	try {
							          if (Build.VERSION.SDK_INT >= 19) { // At least KitKat
							              String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(DisplayProjectContacts.this);
							              Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(arrayValues.get(which))));
							              if (defaultSmsPackageName != null) // Can be null in case that there is no default, then the user would be able to choose
							              {                                  
							                  sendIntent.setPackage(defaultSmsPackageName);
							              }
							              startActivity(sendIntent);

							          }
							          else // Older versions open the SMS app by MIME type
							          {
							              Intent smsIntent = new Intent(Intent.ACTION_VIEW);
							              smsIntent.setType("vnd.android-dir/mms-sms");
							              smsIntent.putExtra("address",arrayValues.get(which));
							              startActivity(smsIntent);
						          }
							          
							      } catch (Exception e) {
							    	  displayMessage("Failed to send text. Check to make sure your device has a texting plan.");
							      }
				            }
				            
				            if(arrayType.get(which).equals("\uf0e0")){
				            	// Opens a chooser of apps that accept message/rfc822, with the
				            	// address filled in and an empty subject and body.
				            	Intent i = new Intent(Intent.ACTION_SEND);
				            	i.putExtra(Intent.EXTRA_EMAIL, new String[]{theEmail});
				        		i.putExtra(Intent.EXTRA_SUBJECT, "");
				        		i.putExtra(Intent.EXTRA_TEXT, "");
				        		i.setType("message/rfc822");
				        		startActivity(Intent.createChooser(i, "Choose an Email client :"));
				        		
				            }
				        
				        }
				    });
				
				builder.show();
				    
			}
        });; 
		
	}
	
	/**
	 * Formats by length alone. Example: 7 digits "5551234" gives "555-1234"; 10 gives "(555)
	 * 123-4567"; 11 "15551234567" gives "1 (555) 123-4567"; 12 "445551234567" gives "+44 (555)
	 * 123-4567". Any other length is returned unchanged.
	 */
	public static String FormatStringAsPhoneNumber(String number){
	    switch (number.length()){
	    case 7: return String.format("%s-%s", number.substring(0,3), number.substring(3,7));
	    case 10: return String.format("(%s) %s-%s", number.substring(0,3), number.substring(3,6), number.substring(6,10));
	    case 11: return String.format("%s (%s) %s-%s", number.substring(0,1), number.substring(1,4), number.substring(4,7), 
	                                   number.substring(7,11));
	    case 12: return String.format("+%s (%s) %s-%s", number.substring(0,2), number.substring(2,5), number.substring(5,8),
	            number.substring(8,12));
	    default: return number;

	    }        
	}
	
	/**
	 * A null active network means none is available; a network that is still connecting also
	 * counts as online.
	 */
	public boolean checkInternetConnection()
	{
	    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	    // ARE WE CONNECTED TO THE NET
	    NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * The dialog cannot be closed by tapping outside it; its OK button only dismisses it.
	 */
	public void internetAlert()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(DisplayProjectContacts.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage("No internet connection. Please try again.");
		alertDialog.setButton("OK",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		alertDialog.show();
	}
	
	/**
	 * The request runs off the main thread, where Android does not allow network calls. The
	 * handler message is sent whether or not the request succeeded, so the progress dialog is
	 * always dismissed.
	 */
	public void getProjectContacts()
	{
		progressDialog=ProgressDialog.show(DisplayProjectContacts.this,"","Loading, please wait...");
        
		Thread t=new Thread()
        {
			@Override
			public void run()
			{
								
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
        };
        t.start();
	}
	
	/**
	 * Both ids come from stored preferences, not the bidID field. The body asks for records from
	 * offset 0 with Limit left empty.
	 */
	public void getHttpResponse()
	{
		try 
    	{		    		
    		URL url = new URL(ConstantClass.ProjectContact_url);

    		final URLConnection conn = url.openConnection();
    		
            // Enabling output lets the form body be written; for an HTTP connection this makes the
            // request a POST.
            conn.setDoOutput(true);			           
            final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            PrefrenceData prefrenceData=new PrefrenceData();
	        String gc_login_id=prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,getApplicationContext());
	        String bid_id=prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID,getApplicationContext());
	        
    		wr.write("bidid="+bid_id+"&gc_login_id="+gc_login_id+"&Skip=0&Limit=");
    		wr.flush();
    		
    		final StringBuffer sb = new StringBuffer();
	    	String line;
            // Reading the input stream completes the request. The reply lines are joined with no
            // separator, which JSON parsing tolerates.
            final BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));         
            while ((line = rd.readLine()) != null)
            {
            	sb.append(line);
            }
            wr.close();
            rd.close();
            System.out.println("Response++"+sb.toString());
            response=sb.toString();
    		
    	} 
		catch (Exception e)
        {
			
			// On failure response keeps its previous value and the handler still runs.
			e.printStackTrace();
        }
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and dialogs.
	 */
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			progressDialog.dismiss();
			
			try
			{
				// A reply missing Type, Message or Code throws here and shows the generic error
				// dialog.
				JSONObject json = new JSONObject(response);					
				
			    status = json.getString("Type");
			    message = json.getString("Message");
			    code = json.getString("Code");
			    
			    System.out.println("Type +++++++++++"+status);
			    System.out.println("message +++++++++++"+message);
			    System.out.println("code +++++++++++"+code);
		       
		       	if(status.equals("Failed") || status.equals("error"))
				{
		       		// The handler already runs on the main thread, so this block runs at once.
		       		runOnUiThread(new Runnable() {
					    public void run() {
		       
						final AlertDialog alertDialog = new AlertDialog.Builder(DisplayProjectContacts.this).create();
						alertDialog.setMessage(message);
						alertDialog.setButton("OK",new DialogInterface.OnClickListener()
						{	
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
						alertDialog.show();
						
					    }
					});
				}
				else
				{
					// recordcount is parsed only to be printed; a non-numeric value still throws
					// into the error dialog. The loop size comes from the Results array itself.
					JSONObject jsonPayload = json.getJSONObject("Payload");
					JSONArray jarrayResults = jsonPayload.getJSONArray("Results");
					String recordCount = jsonPayload.getString("recordcount");
					int listSize = Integer.parseInt(recordCount);
					System.out.println("Record count++"+listSize);
					
					for(int i=0; i<jarrayResults.length(); i++)
					{
						JSONObject jobJ = jarrayResults.getJSONObject(i);
						arrayFirstName.add(jobJ.getString("first_name"));
						arrayLastName.add(jobJ.getString("last_name"));
						arrayCompanyName.add(jobJ.getString("company_name"));
						arrayContactID.add(jobJ.getString("contact_id"));
						arrayPhoneNumber.add(jobJ.getString("office_phone"));
						arrayEmail.add(jobJ.getString("email_address"));
						// Only mobile_phone is optional. An empty string keeps that list aligned
						// with the others. A missing required key throws partway through, leaving
						// the lists partly filled.
						if(jobJ.has("mobile_phone")){
							arrayMobilePhone.add(jobJ.getString("mobile_phone"));
						}
						else{
							arrayMobilePhone.add("");
						}
					}
					
					// The list is shown only for Type exactly "ok"; other types parse the results
					// but display nothing.
					if(status.equals("ok"))
					{
						displayList();
					}
					
				}
			}
			catch(Exception e)
			{
				System.out.println("Error on login"+e);
				final AlertDialog alertDialog = new AlertDialog.Builder(DisplayProjectContacts.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Error receiving contacts. Please try again");
				alertDialog.setButton("OK",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
					}
				});
				alertDialog.show();
			}
			
			
		}
	};
	
	/**
	 * Shared error dialog for the call and text failure paths in the contact action dialog.
	 */
	private void displayMessage(String message){
	    AlertDialog alertDialog = new AlertDialog.Builder(DisplayProjectContacts.this).create();
	    alertDialog.setTitle("Error");
	    alertDialog.setMessage(message);
	    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            
	        }
	    });
	    alertDialog.show();
	}
	
}
