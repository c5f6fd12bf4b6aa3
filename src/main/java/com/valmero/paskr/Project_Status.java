/*
 * Shows a paged list of project statuses fetched from a server, and opens a project list for
 * whichever status is tapped. onCreate wires the navigation buttons and a "Load 25 more" footer,
 * then Name_all runs getHttpResponse on a background thread and signals handler, which parses the
 * JSON into two parallel name and id lists and calls show_data to rebuild the adapter. Skipvalue,
 * inloop, Recordcount and response are shared between the click handlers, the worker thread and
 * the handler. The handler reads response only after the thread has finished writing it, because
 * the message is sent after the request returns.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Project_Status extends Activity
{
	ListView listView; 
	/**
	 * Skipvalue is the server offset of the page being requested, always a multiple of 25; inloop
	 * counts how many extra pages the footer has requested.
	 */
	int SCREEN_WIDTH,Skipvalue = 0,inloop = 0,changeMethod = 0;
	protected static String Get_User_Id;
    
    Button btnLoadMore,load_more,search_name_but,search_company_but,search_trade_but,search_project_but;
    /**
     * count is the row count the adapter reports, refreshed in show_data; Recordcount is the total
     * number of statuses the server reports.
     */
    private int count,Recordcount;
    
	/**
	 * Sent as the Limit parameter; the footer text and the paging arithmetic hard-code 25 as well,
	 * so they must change together.
	 */
	String LimitValue = "25";
	String response,status,message,code,getTradesearch = "";
	ProgressDialog progressDialog;
	/**
	 * Parallel lists where index i of each describes the same status; each page is appended and
	 * the lists are not cleared after onCreate, so they hold every page loaded so far.
	 */
	ArrayList<String> status_name_array = new ArrayList<String>();
    ArrayList<String> status_id_array = new ArrayList<String>();
  
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
        setContentView(R.layout.project_status);
        
        SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
        System.out.println("SCREEN_WIDTH==="+SCREEN_WIDTH);
      
        status_name_array.clear();
    	status_id_array.clear();
        
        ImageButton home_but = (ImageButton)findViewById(R.id.home_btn);
    	 
   	     search_name_but = (Button)findViewById(R.id.search_name_btn);
   	     search_company_but = (Button)findViewById(R.id.search_company_btn);
   	     search_trade_but = (Button)findViewById(R.id.search_trade_btn);
   	     search_project_but = (Button)findViewById(R.id.search_project_btn);
   	     
   	     search_company_but.setOnClickListener(new OnClickListener() 
         {
 		    public void onClick(View v) 
 		    {	 
 			     Intent intent = new Intent(v.getContext(), Company_Name.class);
 				 startActivity(intent);
 		    }
 	     });
   	     
   	     search_name_but.setOnClickListener(new OnClickListener() 
         {
 		    public void onClick(View v) 
 		    {	 
 			     Intent intent = new Intent(v.getContext(), Name_Contacts.class);
 				 startActivity(intent);
 		    }
 	     });
   	     
   	     search_trade_but.setOnClickListener(new OnClickListener() 
         {
 		    public void onClick(View v) 
 		    {	 
 			     Intent intent = new Intent(v.getContext(), Trade_Name.class);
 				 startActivity(intent);
 		    }
 	     });
	    
	    listView = (ListView)findViewById(R.id.list); 
        
        // The footer is added before any adapter is set, which older Android versions require for
        // addFooterView.
        btnLoadMore = new Button(this);
        btnLoadMore.setText("Load 25 more");
        btnLoadMore.setBackgroundColor(Color.WHITE);
        btnLoadMore.setTypeface(null, Typeface.BOLD);
        btnLoadMore.setTextSize(20);
        
        listView.addFooterView(btnLoadMore);
        
        // The initial load uses offset 0.
        if(CheckInetenetConnection())
		{
			Name_all();
		}
		else
		{
			Internet_alert();
		}
        
        // Fetches the next page of 25 statuses while more pages remain
        btnLoadMore.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View arg0) 
            {
            	// Integer division gives the number of extra pages allowed, e.g. Recordcount 60
            	// gives 2, so clicks request offsets 25 and 50 and a third click does nothing.
            	int count = Recordcount/25;
                
                if(inloop < count)
                {
                	inloop += 1;
				
                	Skipvalue += 25;
                	System.out.println("Skip value+++++++++"+Skipvalue);
				
                    if(CheckInetenetConnection())
		            {
			            Name_all();
		            }
		            else
		            {
			            // Undoes the increments so a later click retries the same page instead of
			            // skipping it.
			            inloop -= 1;
			            Skipvalue -= 25;
			            Internet_alert();
		            }
                }
            }
        });
        
        home_but.setOnClickListener(new OnClickListener() 
        {
 		    public void onClick(View v) 
 		    {	 
 			     Intent intent = new Intent(v.getContext(), Home.class);
 				 startActivity(intent);
 		    }
 	     });
	}
	
	public void show_data()
	{
		 // The adapter's getCount reads this snapshot, so the list grows only when show_data runs.
		 count = status_id_array.size();
		 System.out.println("count id+++++"+count);
		 
		 System.out.println("Skipvalue show ++++"+Skipvalue);
		 System.out.println("Recordcount show+++++"+Recordcount);
    	 
    	 // With Recordcount 60 and Skipvalue 25, 50 < 60 keeps the button visible; at Skipvalue
    	 // 50, 75 < 60 fails and it is hidden.
    	 if((Skipvalue+25) < Recordcount)
    	 {
    		 btnLoadMore.setVisibility(View.VISIBLE);
    	 }
    	 else
    	 {
    		 btnLoadMore.setVisibility(View.GONE);
    	 }
        
    	 listView.removeAllViewsInLayout();   
		 listView.setAdapter(new ImageAdapter(this)); 
		 // Because pages accumulate, the first row of the page just loaded sits at position
		 // Skipvalue, so the list scrolls to it.
		 listView.setSelection(Skipvalue);
	}
	
	 public boolean CheckInetenetConnection()
	 {
   	     ConnectivityManager conMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
   	     NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

         // A connection that is still being established counts as available.
         if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) 
         {
              return true;
         }
         else 
         {
              return false;
         }
   	 }
     
   	 public void Internet_alert()
   	 {
   		 // The dialog only informs the user; its OK button does nothing beyond closing it.
   		 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			
			alertDialog.setCanceledOnTouchOutside(false);
        
       	    alertDialog.setMessage(" Please check your internet connection. Please try again ");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
       	    {
        	  public void onClick(DialogInterface dialog, int which) 
        	  {
        	  }
        	});

        alertDialog.show();
   	 }
   	 
	public void Name_all()
	{
		// The dialog is shown on the UI thread before the worker starts, and the handler dismisses
		// it.
		progressDialog = ProgressDialog.show(Project_Status.this, "", "Please wait...");
        new Thread()
        {
         public void run() 
         {
       	 	// The network call runs off the main thread; the handler was created on the UI thread,
       	 	// so handleMessage runs there.
       	 	getHttpResponse();
        		 
       	 	// The message is sent even when the request failed; a null response then makes parsing
       	 	// fail and falls into the handler's catch branch.
       	 	handler.sendEmptyMessage(0);
         }
        }.start();
	}
	
    public void getHttpResponse()
    {
   	 try
   	 {
			URL url = new URL(ConstantClass.ProjectStsus_url);
			URLConnection conn = url.openConnection();
			// Enabling output makes the request carry a form-style body containing the login id,
			// Skip and Limit.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write("gc_login_id="+new PrefrenceData().getPrefrenceData(ConstantClass.PREF_LOGINUSERID,getApplicationContext())+
					"&Skip="+Skipvalue+"&Limit="+LimitValue);
			wr.flush();
			StringBuffer sb = new StringBuffer();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			// Lines are joined without separators, which is enough for a JSON body.
			while((line=rd.readLine())!=null)
			{
				sb.append(line);
			}
			wr.close();
			rd.close();
			System.out.println("Response++"+sb.toString());
			response = sb.toString();
		}
   	 catch(Exception e)
   	 {
   		 // A null response tells the handler that the request failed.
   		 response = null;
   		 e.printStackTrace();
   	 }
    }
    
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			progressDialog.dismiss();
			
			try
			{
			    // Expects top-level Type, Message and Code strings, plus a Payload object holding
			    // a Results array and a recordcount string.
			    JSONObject obj = new JSONObject(response);
			    
				status =  obj.getString("Type");
				message = obj.getString("Message");
				code  =  obj.getString("Code");
				System.out.println("Type +++++++++++"+status);
				System.out.println("message +++++++++++"+message);
				System.out.println("code +++++++++++"+code);
				
				// On failure, setting Recordcount to 0 makes show_data hide the footer; rows from
				// earlier pages stay, since the lists are not cleared.
				if(status.equals("Failed") || status.equals("error"))
				{
				     	runOnUiThread(new Runnable() 
				      	{
				           	@Override
				           	public void run() 
				           	{
				           		Recordcount = 0;
				           		show_data();
				           		
				           		final AlertDialog alertDialog = new AlertDialog.Builder(Project_Status.this).create();
								
				           		alertDialog.setMessage(message);
				           		alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
						        {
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
				     JSONObject payload_obj = obj.getJSONObject("Payload");
				     
				     JSONArray login_arr = payload_obj.getJSONArray("Results");
				     
				     // recordcount arrives as a string; a non-numeric value throws and ends in the
				     // "Server not found" dialog.
				     Recordcount = Integer.parseInt(payload_obj.getString("recordcount"));
				     
				     System.out.println("Record count++"+Recordcount);
				     
				     // New rows go after earlier ones, so page items start at index Skipvalue.
				     for(int i = 0; i < login_arr.length(); i++)
                     {
       	    	        JSONObject arr_obj = login_arr.getJSONObject(i);
              
       	                status_name_array.add(arr_obj.getString("status_name"));
       	                status_id_array.add(arr_obj.getString("status_id"));
              
       	                System.out.println("Project Id+++++++++"+arr_obj.getString("status_id"));
                     }
				      
				     // Only Type "ok" refreshes the view; any other non-failure Type still appends
				     // rows, but they stay hidden until a later show_data.
				     if(status.equals("ok"))
				     {
				    	 show_data();
				     }
				}
			}
			catch(Exception e)
			{
				System.out.println("Error on login" + e);
				
			    AlertDialog alertDialog = new AlertDialog.Builder(Project_Status.this).create();
					
			    alertDialog.setCanceledOnTouchOutside(false);
			    
			    alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
			    {
			    	public void onClick(DialogInterface dialog, int which) 
			    	{
			    	}
				});

				alertDialog.show();
			}
		}
	};
	
	public class ImageAdapter extends BaseAdapter 
	{
		private Context mContext;
                
		public ImageAdapter(Context c) 
		{
			mContext = c;
		}
		
		public int getCount() 
		{
			// Returns the field set by show_data rather than the list size, so rows appended since
			// then are not shown yet.
			return count;
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		private LayoutInflater mInflater;
		
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View vi=convertView;
			final ViewHolder holder;
					
			// Inflates a row only when none is recycled, and keeps its TextView in a ViewHolder
			// tag for reuse.
			if(convertView==null)
			{
				holder = new ViewHolder();
		    
			    vi =   LayoutInflater.from(mContext).inflate(R.layout.project_status_list, null);
				
			    holder.textcompany=(TextView)vi.findViewById(R.id.textname);
					
					
					vi.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)vi.getTag();
			}
					
			// The row position is stored as the view id so the click handler can look the status up
			holder.textcompany.setId(position);
	        holder.textcompany.setText(status_name_array.get(position));
					
			// The listener is replaced on every bind and reads the row from the view id, so a
			// recycled view opens the status it currently shows.
			holder.textcompany.setOnClickListener(new OnClickListener() 
		    {
			    public void onClick(View v) 
			    {			
			    	int position = v.getId();	
			    	String Get_Status_id = status_id_array.get(position);
		    		
		    		String Get_Status_name = status_name_array.get(position);
		    		
		    		System.out.println("Status Name+++++"+Get_Status_name);
		    		
		    		// Passes both the status id and its name to the next screen.
		    		Intent intent = new Intent(v.getContext(), Project_Name.class);
		    		intent.putExtra("StatusID", Get_Status_id);
	                intent.putExtra("StatusName", Get_Status_name);
					startActivity(intent);
			    }
			});
            
			holder.id=position;
			return vi;
		}
	}
	
	class ViewHolder
	{
		TextView textcompany; 
		int id;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // The back key returns false without calling the superclass, so the Activity's default
	    // back handling is bypassed; other keys go to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	        return false;
	    }

	    return super.onKeyDown(keyCode, event);
	}
}
