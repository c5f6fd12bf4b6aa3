/*
 * Lists filing items fetched from the server and opens each one in a viewer chosen by its link.
 * onCreate checks connectivity and, if online, calls GetDataFromServer. That shows a progress
 * dialog and runs getHttpResponse on a worker thread, which POSTs type, login id and bid id as
 * form fields and stores the body in response. The thread then signals handler, which parses the
 * JSON into the parallel arrayItems and arrayUrl lists and calls showListView. A tapped image
 * extension goes straight to Filing_Image_Viewer, while any other link first goes through
 * DownloadFileFromURL, which picks the image or PDF viewer from the reported content length.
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
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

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

public class Filing_Display extends Activity {
	
	/**
	 * response is written by the worker thread in getHttpResponse and read by handler afterwards;
	 * selectedLink and selectedView hold the tapped row for DownloadFileFromURL's onPostExecute.
	 */
	String response,selectedLink;
	ProgressDialog progressDialog;
	/**
	 * Replaced in onCreate by the intent's "type" extra, which is then sent as the type form
	 * field.
	 */
	String passedType="0";
	TextView textTopTitle;
	ListView listView;
	/**
	 * Parallel lists: index i of arrayItems is the label shown in row i and index i of arrayUrl is
	 * its link, so both must be appended together.
	 */
	ArrayList<String> arrayItems=new ArrayList<String>();
	ArrayList<String> arrayUrl=new ArrayList<String>();
	/**
	 * Set by DownloadFileFromURL to true only when the server reports no content length; if a
	 * later check throws before assigning it, the previous value decides the viewer.
	 */
	boolean downloadFailed=false;
	
	View selectedView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.filing_list);
        Intent intent = getIntent();
        passedType= intent.getStringExtra("type");
        System.out.println("The passed type value is... "+passedType);
				
		ImageButton btnHome = (ImageButton) findViewById(R.id.home_btn);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent nextScreen = new Intent(v.getContext(), Home.class);
				startActivity(nextScreen);
			}
		});
		
		listView=(ListView) findViewById(R.id.filing_list);
		textTopTitle=(TextView) findViewById(R.id.filing_list_name);
		
		TextView text_topTitle; 
     	text_topTitle= (TextView) findViewById(R.id.project_name_text);
     	text_topTitle.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
     	
     	// The request runs only when a network is active; otherwise only the alert is shown and
     	// the list stays empty.
     	if (CheckInternetConnection()) {
     		GetDataFromServer();
 		} else
 		{
 			Internet_alert();
 		}
     	
     	
	}
	
	
	public void showListView()
	{
		ArrayAdapter<String> adapter=new ArrayAdapter(this,R.layout.company_list_show,R.id.textname,arrayItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				String item=(String) listView.getItemAtPosition(position);
				// position indexes arrayUrl directly, relying on both lists being filled in the
				// same order by handler.
				String theUrl=arrayUrl.get(position);
				
				// The text after the last dot. For example, "a/b.JPG" gives "JPG", and "x.jpeg"
				// gives "jpeg".
				String extension=theUrl.substring(theUrl.lastIndexOf('.')+1);
				
				System.out.println("The file extension is......... "+extension);
				
				// A url with no dot makes lastIndexOf return -1, so the whole url becomes the
				// extension, matches none of these and goes to the content-length check.
				if(extension.equalsIgnoreCase("jpg")||extension.equalsIgnoreCase("jpeg")||extension.equalsIgnoreCase("png")||extension.equalsIgnoreCase("gif"))
				{
					Intent nextScreen_Image= new Intent(view.getContext(),Filing_Image_Viewer.class);
					nextScreen_Image.putExtra("link",theUrl);
					startActivity(nextScreen_Image);
				
				}
				else
				{
					// Kept in fields because the async task's onPostExecute reads them after the
					// background check finishes.
					selectedLink=theUrl;
					selectedView=view;
					
					//Call Asynctask here...
					
					new DownloadFileFromURL().execute(theUrl);
					
				}
			}
		});
		
	}
	
	
	//Get data from server
	public void GetDataFromServer() {
		//create progress dialog
		System.out.println("Getting data from server.....");
		// Shown on the UI thread before the worker starts; handler dismisses it whether parsing
		// succeeds or not.
		progressDialog = ProgressDialog.show(Filing_Display.this, "", "Please wait...");
		
		//Start a new thread to execute the http request
		Thread thread = new Thread() {
			@Override
			public void run() {                 
				// getHttpResponse blocks on the network, so it runs here rather than on the UI
				// thread; sendEmptyMessage follows it, so handler only runs after response has
				// been set or the request has failed.
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}
	
	
	
	/**
	 * Created while the activity is constructed on the main thread, so this Handler uses the main
	 * looper and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			progressDialog.dismiss();

			try {
				// If the request failed, response is still null or not JSON, the constructor
				// throws and the catch below shows the connection alert; a missing type, data,
				// description, value or link key fails the same way.
				JSONObject itemObject = new JSONObject(response);				
				String type=itemObject.getString("type");
				textTopTitle.setText(type);
				
				JSONArray nameArray = itemObject.getJSONArray("data");
				
				for(int i = 0; i < nameArray.length(); i++){
					 JSONObject objectInArray = nameArray.getJSONObject(i);
					 JSONObject theDescription = objectInArray.getJSONObject("description");
					 
					 // An empty description value is shown as "Untitled"; the link is added for
					 // every entry either way, keeping the two lists aligned.
					 if(theDescription.getString("value").equals(""))
					 {
						 arrayItems.add("Untitled");
					 }
					 else
					 {
						 arrayItems.add(theDescription.getString("value")); 
					 }
					 
					 arrayUrl.add(theDescription.getString("link"));
					 
			     }
				
				// With no entries the list is never built, and the dialog's OK finishes this
				// activity.
				if(nameArray.length()>0)
				{
					showListView();
				}
				else
				{
					// Create the dialog here
					AlertDialog alertDialog = new AlertDialog.Builder(Filing_Display.this).create();
					alertDialog.setMessage("No "+type+". Tap OK to return to the previous screen.");
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog, int id) {
	 							dialog.dismiss();
	 							finish(); 						
	 					   	}
	 					});

					alertDialog.show();
					
				}
				
			}

			catch (Exception exe) {
				Log.e("Crashing.....","Ahhhhhh");
				System.out.println("Error is " + exe);
				Internet_alert();
			}
		}
	};
	
	public void getHttpResponse() {
		try {
			//Get saved bid id and user id
			PrefrenceData preferenceData= new PrefrenceData();
			String bidId=preferenceData.getPrefrenceData(ConstantClass.PREF_BIDID,getApplicationContext());
			String userId=preferenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,getApplicationContext());
			
			//Create connection
			URL url = new URL(ConstantClass.server_url + "/mobile/api/filingcabinet/index.cfm");
			System.out.println("------ Calling filing_display -------");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			
			// Enabling output turns the request into a POST whose body is the form string written
			// below.
			con.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());

		    List<Pair> pairs = new ArrayList<Pair>(3);
		    pairs.add(new Pair("type", passedType));
            pairs.add(new Pair("gc_login_id", userId));
		    pairs.add(new Pair("bidid", bidId));

		    out.write(getQuery(pairs));
		    out.flush();

			//get response
			StringBuffer buffer = new StringBuffer();	    
		    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream())); 
		    		    
		    String line;
		    // readLine drops line breaks, so the JSON lines are joined with nothing between them.
		    while ((line = reader.readLine()) != null) {
		    	buffer.append(line);
		    }
		    
		    out.close(); 
            reader.close(); // close the reader  
		 
            response=buffer.toString();
            System.out.println("The response is....."+response);
            
		} catch (Exception exe) {
			// Any failure, including getInputStream throwing on an error status, leaves response
			// unchanged, so on the first load it stays null.
			System.out.println("+++CAUGHT++++"); 
		}
	}
	
	/**
	 * Joins pairs as name=value with & between them, URL-encoding each side as UTF-8; for example
	 * (type, 3) and (bidid, a b) give "type=3&bidid=a+b". An empty list gives an empty string.
	 */
	private String getQuery(List<Pair> pairs) throws UnsupportedEncodingException {
		StringBuilder query_string = new StringBuilder();
		boolean first = true;
		for (Pair pair : pairs) {

			// first suppresses the separator before the first pair only.
			if (first) {
				first = false;
			} else {
				query_string.append("&");
			}

			query_string.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
			query_string.append("=");
			query_string.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
		}

		System.out.println("Running getquery.....");
		System.out.println("Result is..."+query_string);

		return query_string.toString();
            
    }
	
	
	
	public boolean CheckInternetConnection() {
		ConnectivityManager connec = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
		// True only when an active network exists and is connected or connecting; it says nothing
		// about whether the server answers.
		return activeNetwork != null &&
			activeNetwork.isConnectedOrConnecting();
	}
	
	
	
	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(Filing_Display.this)
				.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");

		// The listener does nothing beyond the dialog closing itself, so the screen stays open
		// with whatever list it already had.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alertDialog.show();

	}
	
	
	/**
	 * Background Async Task that checks the file's content length
	 * and then opens the matching viewer
	 * */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Connecting to the file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			try {
				// Only the first url is used; connect and getContentLength read the response
				// headers, and the length is -1 when the server sends none.
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
			
				int lenghtOfFile = conection.getContentLength();
				System.out.println("Lengh of file is..."+lenghtOfFile);
				
				// Unknown length is opened in the image viewer
				downloadFailed=lenghtOfFile==-1;

			} catch (Exception e) {
				Log.e("Error: ", String.valueOf(e.getMessage()));
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(String text) {
			
			
			// Runs on the UI thread after doInBackground: an unknown length sends selectedLink to
			// the image viewer, and a known length, or an exception that left downloadFailed
			// false, sends it to the PDF viewer.
			if(downloadFailed)
			{
				Intent nextScreen_Image= new Intent(selectedView.getContext(),Filing_Image_Viewer.class);
				nextScreen_Image.putExtra("link",selectedLink);
				startActivity(nextScreen_Image);
				
			}
			else
			{
				Intent nextScreen= new Intent(selectedView.getContext(),Filing_PDF_Viewer.class);
				nextScreen.putExtra("link",selectedLink);
				startActivity(nextScreen);
				
			}
			
		}

	}
	
	
}
