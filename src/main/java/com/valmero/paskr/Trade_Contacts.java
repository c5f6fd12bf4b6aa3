/*
 * Shows a paged list of contacts for the company whose id and name come in as intent extras, 25
 * rows per server request. onCreate wires the navigation buttons and a "Load 25 more" list footer,
 * then calls Name_all, which POSTs on a background thread and stores the raw reply in response.
 * The handler parses that reply on the main thread, appends each result to six parallel lists and
 * calls show_data, which rebuilds the adapter. Skipvalue, inloop and Recordcount are shared
 * between the footer click and the handler. Each row's dial, text and email buttons find their
 * contact through the view id.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Trade_Contacts extends Activity {
	/**
	 * Filled from the reply's Type, Message and Code fields; message is read later by the failure
	 * dialog's runnable.
	 */
	String message,status,code;
	ProgressDialog progressDialog;
	ListView listView; 
	 Button btnLoadMore;
	/**
	 * Offset sent as Skip; it grows by 25 per extra page, so the third page sends Skip=50.
	 */
	int Skipvalue=0;
	/**
	 * Counts pages loaded after the first; the footer click compares it with Recordcount/25.
	 */
	int inloop=0;
	 /**
	  * Total rows reported by the server's recordcount field; set to 0 when the reply is Failed or
	  * error, which hides the footer.
	  */
	 private int Recordcount;
	 int changeMethod=0;
	String companyID="";
	String CompanyName="";
	/**
	 * Sent as Limit; the 25 used for the button text, the skip step and the page division must
	 * stay equal to it.
	 */
	String LimitValue="25";
	String response;
	TextView company_name_text;
	int SCREEN_WIDTH;
	String getnamesearch="";
	/**
	 * Parallel lists: index i of each list describes the same contact. The handler appends to all
	 * six together and the adapter indexes all of them by row position.
	 */
	ArrayList<String> FirstName_array=new ArrayList<String>();
	ArrayList<String> LastName_array=new ArrayList<String>();
	ArrayList<String> Phone_array=new ArrayList<String>();
	ArrayList<String> CompanyName_array=new ArrayList<String>();
	ArrayList<String> ContactId_array=new ArrayList<String>();
	ArrayList<String> Email_array=new ArrayList<String>();
    /**
     * Snapshot of the list size taken in show_data; getCount returns it, so rows appended later
     * appear only after show_data runs again.
     */
    private int count;
	Button load_more;
	protected static String Get_User_Id;
	Button search_name_but,search_company_but,search_trade_but,search_project_but;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_contacts);
		
		
	
		
		// Both extras come from the launching intent; companyID goes into the request body and
		// CompanyName into the header text.
		companyID  = getIntent().getStringExtra("companyID");
		CompanyName = getIntent().getStringExtra("CompanyName");
		
		System.out.println("Comapany Id++++"+companyID);
		
		
		// Used by the adapter to give the name and company columns half the screen width each.
		SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();        
        System.out.println("SCREEN_WIDTH="+SCREEN_WIDTH);
        
        // The lists are cleared only here; every later page appends to them.
        FirstName_array.clear();
		 LastName_array.clear();
		CompanyName_array.clear();
		 ContactId_array.clear();
		 Phone_array.clear();
		 Email_array.clear();
		

         ImageButton home_btn=(ImageButton) findViewById(R.id.home_btn);
         
         search_name_but=(Button)findViewById(R.id.search_name_btn);
         search_company_but=(Button)findViewById(R.id.search_company_btn);
         search_trade_but=(Button)findViewById(R.id.search_trade_btn);
         search_project_but=(Button)findViewById(R.id.search_project_btn);
         company_name_text=(TextView)findViewById(R.id.company_name_text);
         
         
            search_company_but.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent ints=new Intent(v.getContext(), Company_Name.class);
					startActivity(ints);
					
				}
			});
			
            search_name_but.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent ints=new Intent(v.getContext(), Name_Contacts.class);
					startActivity(ints);
					
				}
			});
			
            search_project_but.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent ints=new Intent(v.getContext(), Project_Status.class);
					startActivity(ints);
					
				}
			});
            
           
         
          listView = (ListView) findViewById(R.id.list);


          // Create a button for loading additional data

          btnLoadMore = new Button(this);
          



          btnLoadMore.setText("Load 25 more");
          btnLoadMore.setBackgroundColor(Color.WHITE);

          btnLoadMore.setTypeface(null, Typeface.BOLD);

          btnLoadMore.setTextSize(20);

          // The footer is added before any adapter is set, because older ListView versions accept
          // footers only before setAdapter.
          listView.addFooterView(btnLoadMore);

          // The first page is requested at once with Skipvalue 0.
          if(CheckInetenetConnection())
      		{
      			Name_all();  
      			
      			
      		}
      		else
      		{
      			Internet_alert();
      		}


          // Click event for load more

          btnLoadMore.setOnClickListener(new View.OnClickListener() {

              public void onClick(View view) {

            	  // Integer division gives the number of extra pages allowed. With Recordcount 60,
            	  // forval is 2, so clicks request Skip 25 and then Skip 50, and the third click
            	  // does nothing.
            	  int forval=Recordcount/25;
            	  
            	  if(inloop<forval)
            	  {
            		  inloop=inloop+1;
            		  
            		  Skipvalue=Skipvalue+25;
            		
            		  System.out.println("Skip value+++++++++"+Skipvalue);
              	  
                     if(CheckInetenetConnection())
                		{
                			Name_all();  
                			
                			
                		}
                		else
                		{
                			// Rolls the page counters back when offline, so the next tap retries
                			// the same page.
                			inloop=inloop-1;
                			Skipvalue=Skipvalue-25;
                			Internet_alert();
                		}
            	  }
                  


              }

          });

         
          home_btn.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					
    					Intent inte=new Intent(v.getContext(), Home.class);
    					startActivity(inte);
    					
    				}
    			});
	
        }



/**
 * Refreshes the list after each reply. The footer stays visible only while rows remain past the
 * current page: with Skip 25 and Recordcount 60, 50 < 60 keeps it. setSelection(Skipvalue) scrolls
 * to the first row of the newest page, because rows are appended in order.
 */
public void show_data()
{
	
	
	company_name_text.setText(CompanyName);
	
	count = FirstName_array.size();
	System.out.println("count id+++++"+count);
	
	System.out.println("Skipvalue show ++++"+Skipvalue);
	System.out.println("Recordcount show+++++"+Recordcount);
	
	if(Skipvalue+25<Recordcount)
	{
		btnLoadMore.setVisibility(btnLoadMore.VISIBLE);
	}
	else
	{
		btnLoadMore.setVisibility(btnLoadMore.GONE);
	}
	
	
	listView.removeAllViewsInLayout();

	
    listView.setAdapter(new ImageAdapter(this));

	listView.setSelection(Skipvalue);

	
	
}

/**
 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
 */
class ViewHolder
{
	TextView textname,textcompany;
	Button phonebtn,messagebtn,emailbtn;
	int id;
}

/**
 * Serves rows from the parallel lists, using count as the row total.
 */
public class ImageAdapter extends BaseAdapter
   {
	   private LayoutInflater mInflater;
	   private Context mContext;
	  


    public ImageAdapter(Context c) 
    {
        mContext = c;
       
    }
    
    

    public int getCount() {
        return count;
    }
    
    /**
     * Returns the position itself, boxed, not the row's data.
     */
    public Object getItem(int position) 
    {
        return position;
    }

    public long getItemId(int position) 
    {
        return position;
    }
/**
 * Inflates list_show only when no recycled view is offered, then binds texts and fresh click
 * listeners to the row at position.
 */
public View getView(final int position, View convertView, ViewGroup parent) 
    {
    
	 ViewHolder holder;
	 View v = null;
		
		if (convertView == null)
		{
			holder = new ViewHolder();
			LayoutInflater vi = LayoutInflater.from(mContext);
			v = vi.inflate(R.layout.list_show, null);
			holder.textname = (TextView) v.findViewById(R.id. textname);
			holder.textcompany = (TextView) v.findViewById(R.id.textcompany);
			holder.phonebtn = (Button) v.findViewById(R.id.phonebtn);
			holder.messagebtn = (Button) v.findViewById(R.id.messagebtn);
			holder.emailbtn = (Button) v.findViewById(R.id.emailbtn);
		

			
			// Widths are set only on inflation, since recycled views keep them.
			holder.textname.setWidth(SCREEN_WIDTH/2);

			holder.textcompany.setWidth(SCREEN_WIDTH/2);
			
			v.setTag(holder);
			
		
		
			
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			v=convertView;
		}

		// Each view carries its row position as id so the click listeners can find their row
		holder.textname.setId(position);
		holder.textcompany.setId(position);
		holder.phonebtn.setId(position);
		holder.messagebtn.setId(position);
		holder.emailbtn.setId(position);
		
	
		// Valid because count never exceeds the list sizes: it is taken from FirstName_array, and
		// all six lists grow together.
		holder.textcompany.setText(CompanyName_array.get(position));
		holder.textname.setText(FirstName_array.get(position) +"  "+LastName_array.get(position));

		
		holder.phonebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			
				// The id set while binding is the row position, so this reads the phone of the row
				// now shown in this recycled view.
				int id=v.getId();
				
				String dail_no=Phone_array.get(id);
				
				System.out.println("Phone Number+++++"+dail_no);
				
			 try{
			        

			        String url = "tel:" + dail_no;
			        // ACTION_DIAL only opens the dialer with the number filled in; it does not
			        // place the call. When no app handles it, the catch shows the error dialog.
			        Intent cintent = new Intent(Intent.ACTION_DIAL);
			        cintent.setData(Uri.parse(url));
			        startActivity(cintent);
			    } catch (Exception e) {
			    	 displayMessage("Failed to place call. Check to make sure your device can make calls.");
			       
			    }
				
				
			}
		});

		
		
		holder.messagebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			
				int id=v.getId();
				
				String phonenumber_str=Phone_array.get(id);
				System.out.println("Phone_array value+++++"+phonenumber_str);
				
				
			 try{
				 String defaultApplication;
				 Intent intent ;
				   // From API 19 the intent goes to the default SMS app through an smsto URI with
				   // the number encoded. If no default is set, the package is left open and the
				   // system chooses. Older versions use the mms-sms MIME type with an address
				   // extra.
				   if (Build.VERSION.SDK_INT >= 19) { // For 4.4 Or Above
				       defaultApplication = Telephony.Sms.getDefaultSmsPackage( Trade_Contacts.this);
				       intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phonenumber_str)));
				       if (defaultApplication != null)
				       {
				          intent.setPackage(defaultApplication);
				       }
				   } else { // For pre-4.4
				       defaultApplication = null;
				       intent = new Intent(Intent.ACTION_VIEW);
				       intent.setType("vnd.android-dir/mms-sms");
				       intent.putExtra("address", phonenumber_str);
				   }
				   startActivity(intent);

			        
			    } catch (Exception e) {
			    	 displayMessage("Failed to send text. Check to make sure your device has a texting plan.");
			       
			    }
				
				
			}
		});
		
		
		
		
		// Callback onClick listener Email button
		holder.emailbtn.setOnClickListener(new View.OnClickListener() {
	 
		    @Override
		    public void onClick(View v) {
		    	
		    	
		    	
		    	int id=v.getId();
		    	
		    	String tradeid_str=Email_array.get(id);
		    	
		    	System.out.println("email_array value+++++"+tradeid_str);
		    	
		    	
		    	
		    	
		    	// The message/rfc822 type and the chooser limit targets to mail apps; EXTRA_EMAIL
		    	// must be a String array.
		    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
		    	emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {tradeid_str});
		    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		    	emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		    	 
		    	emailIntent.setType("message/rfc822");
		    	
		    	Trade_Contacts.this.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
		    	
		    	
		    	
		    	
		    }
		});
 	holder.id=position;
        return v;
    }
    
   
}




	/**
	 * Returns true for a network that is connecting as well as connected, so a request can still
	 * fail and end in the "Server not found" alert.
	 */
	public boolean CheckInetenetConnection()
	{
		ConnectivityManager conMgr = (ConnectivityManager) 
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if(netInfo != null && netInfo.isConnectedOrConnecting()){
			return true ;
		}else{
			return false;
		}
	}


	/**
	 * Modal notice whose OK button only dismisses it; outside touches do not close it.
	 */
	public void Internet_alert()
	{
		// Creating alert Dialog with one Button
		AlertDialog alertDialog = new AlertDialog.Builder(Trade_Contacts.this).create();


		alertDialog.setCanceledOnTouchOutside(false);


		// Setting Dialog Message
		alertDialog.setMessage(" Please check your internet connection. Please try again ");



		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}



/**
 * Shows a modal progress dialog and runs the request off the main thread. response is assigned
 * before the message is sent, so the handler always sees this request's result. The handler
 * dismisses the dialog.
 */
public void Name_all()
{
	
	progressDialog = ProgressDialog.show(Trade_Contacts.this, "", "Please wait...");
	Thread thread = new Thread()
	{
	      @Override
	      public void run()
	      {
	    	  getHttpResponse();
	    	  handler.sendEmptyMessage(0);
	      }
	};
	thread.start();

	
}


/**
 * setDoOutput makes the connection send a POST. The body is form-style text with values not
 * URL-encoded, for example companyid=…&gc_login_id=…&Skip=25&Limit=25. Reply lines are joined
 * without separators.
 */
public void getHttpResponse()
{
	try
	{   
		URL url=new URL(ConstantClass.companyContact_url);
		URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			PrefrenceData db = new PrefrenceData();
			
			String getloginValue = db.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, this.getApplicationContext());
			
			wr.write("companyid="+companyID+"&gc_login_id="+getloginValue+"&Skip="+Skipvalue+"&Limit="+LimitValue);
			wr.flush();
			StringBuffer sb = new StringBuffer();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null)
			{
				sb = sb.append(line);
			}

			 wr.close();
			 rd.close();

		System.out.println("Response++"+sb.toString());

			response= sb.toString();

	}
	catch(Exception ex)
	{
		// On failure, response is set to null, so parsing in the handler throws and the
		// "Server not found" alert is shown.
		response=null;
		ex.printStackTrace();
	}
}

/**
 * Created on the main thread when the activity is built, so handleMessage runs on the UI thread.
 * This is why it can show dialogs and call show_data, and why the runOnUiThread below runs at
 * once.
 */
private Handler handler = new Handler() 
{
  	public void handleMessage(Message msg)
  	{
    	super.handleMessage(msg);
    	progressDialog.dismiss();
    	
    	try
    	{
    		
    		
    		JSONObject objectjson=new JSONObject(response);
    		
    		
			status=objectjson.getString("Type");
			  message=objectjson.getString("Message");
			 code=   objectjson.getString("Code");
			 
			 System.out.println("Type +++++++++++"+status);
			 System.out.println("message +++++++++++"+message);
			 System.out.println("code +++++++++++"+code);
			 
	        // The comparison is case-sensitive. A failure keeps the rows already loaded but does
	        // not roll back Skipvalue or inloop, then shows the server's message.
	        if(status.equals("Failed") || status.equals("error"))
			{
				
				runOnUiThread(new Runnable()
				{
                public void run() 
                {


                	
                	Recordcount=0;
                	
                	show_data();


                	 AlertDialog alertDialog = new AlertDialog.Builder(Trade_Contacts.this).create();

     				// Setting Dialog Message
     				alertDialog.setMessage(message);

     				// Setting OK Button
     				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
     					public void onClick(DialogInterface dialog, int which) {
     					}
     				});


     				// Showing Alert Message
     				alertDialog.show();
           

                }
				});

			}
			else
			{
				
				JSONObject res=objectjson.getJSONObject("Payload");
				JSONArray array=res.getJSONArray("Results");
				
				// recordcount arrives as a string; if it is not numeric, parseInt throws and the
				// catch below shows "Server not found".
				Recordcount=Integer.parseInt(res.getString("recordcount"));
				
				System.out.println("Record count++"+Recordcount);
				
				for(int k=0;k<array.length();k++)
				{
					
					JSONObject arrayjson=array.getJSONObject(k);
					
					// Every key is read before anything is added, so a missing field throws before
					// the first add. Each row is then either fully appended or not at all, and the
					// lists stay equal in length.
					String first_name=arrayjson.getString("first_name");
					String last_name=arrayjson.getString("last_name");
					String company_name=arrayjson.getString("company_name");
					String contact_id=arrayjson.getString("contact_id");
					String office_phone=arrayjson.getString("office_phone");
					String email_address=arrayjson.getString("email_address");
					
					   
					
					    FirstName_array.add(arrayjson.getString("first_name"));
						LastName_array.add(arrayjson.getString("last_name"));
						CompanyName_array.add(arrayjson.getString("company_name"));
						ContactId_array.add(arrayjson.getString("contact_id"));
						Phone_array.add(arrayjson.getString("office_phone"));
						Email_array.add(arrayjson.getString("email_address"));
						
						
					
					System.out.println("User Id+++++++++"+first_name);
				}
				
				
				// Only an exact "ok" refreshes the list; any other Type appends rows that stay
				// hidden because count is not updated.
				if(status.equals("ok"))
				{
					
					show_data();
					
					
				}
				
				
				
			}
	        
	        
    	}
    	catch(Exception ex)
    	{
    		// Any parse or format error, including a null response, ends here with one generic
    		// alert.
    		System.out.println("Error on login"+ex);
    		
    		 AlertDialog alertDialog = new AlertDialog.Builder(Trade_Contacts.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
   			
    	}

	    
    }

  };



/**
 * Shows a titled Error dialog with an OK button that only dismisses it; used when dialing or
 * texting fails.
 */
private void displayMessage(String toastString)
{
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle("Error");
    alertDialog.setMessage(toastString);
    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
        }
    });
    alertDialog.show();
}

}
