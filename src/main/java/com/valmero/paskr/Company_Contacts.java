/*
 * Shows one company's contacts in a paged list, fetched from a server in pages of 25, with dial,
 * text and email actions on each row. onCreate reads the company id and name from the launching
 * intent and starts the first fetch. Name_all runs the request on a worker thread, which stores
 * the raw reply in response and then signals handler, which parses it on the main thread. Parsed
 * rows are appended to six parallel lists that share one index, and show_data rebuilds the adapter
 * over them. The load-more footer advances Skipvalue by 25 and repeats the same fetch path, so
 * earlier pages stay in the lists.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Company_Contacts extends Activity  
{
	/**
	 * Offset sent as Skip. It grows by 25 per load-more click, so it also marks the first row of
	 * the latest page.
	 */
	int Skipvalue=0;
	/**
	 * Count of extra pages already requested, compared with Recordcount/25 to stop paging.
	 */
	int inloop= 0;
	int changeMethod =0;
	String companyID="";
	String CompanyName="";
	String LimitValue ="25";
	String getnamesearch="";
	/**
	 * These six lists are parallel: index i in each describes the same contact, and adapter rows
	 * and button ids rely on that shared index.
	 */
	ArrayList<String> FirstName_array 		= new ArrayList<String>();
	ArrayList<String> LastName_array 		= new ArrayList<String>();
	ArrayList<String> Phone_array 		= new ArrayList<String>();
	ArrayList<String> CompanyName_array 		= new ArrayList<String>();
	ArrayList<String> ContactId_array 		= new ArrayList<String>();
	ArrayList<String> Email_array 		= new ArrayList<String>();
	
	Button search_name_but,search_company_but,search_trade_but,search_project_but;
	String response;
	ListView listView;
	int SCREEN_WIDTH;
	TextView company_name_text;
	protected static String Get_User_Id;
	/**
	 * Number of rows the adapter exposes, copied from FirstName_array's size in show_data.
	 */
	private int count;
	/**
	 * Total matching contacts reported by the server as recordcount, not the number loaded so far.
	 */
	private int Recordcount;
	String status;
	String message;
	String code;

	ProgressDialog progressDialog;
	Button load_more,btnLoadMore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_contacts);
		companyID=getIntent().getStringExtra("companyID");
		CompanyName=getIntent().getStringExtra("CompanyName");
		System.out.println("Comapany Id++++"+companyID);
		SCREEN_WIDTH 				= 	getWindowManager().getDefaultDisplay().getWidth();
		System.out.println("SCREEN_WIDTH="+SCREEN_WIDTH);
		// Clearing leaves each list empty, so the first page fills indexes from 0.
		FirstName_array.clear();
		LastName_array.clear();
		Phone_array.clear();
		CompanyName_array.clear();
		ContactId_array.clear();
		Email_array.clear();
		ImageButton home_btn	= (ImageButton) findViewById(R.id.home_btn);
		search_name_but 		= (Button) findViewById(R.id.search_name_btn);
		search_company_but 		= (Button) findViewById(R.id.search_company_btn);
		search_trade_but		= (Button) findViewById(R.id.search_trade_btn);
		search_project_but		= (Button) findViewById(R.id.search_project_btn);
		company_name_text		= (TextView) findViewById(R.id.company_name_text);

		search_trade_but.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				Intent intent 		= new Intent(view.getContext(), Trade_Name.class);
				startActivity(intent);						
			}
		});

		search_name_but.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				Intent intent 		= new Intent(view.getContext(), Name_Contacts.class);
				startActivity(intent);						
			}
		});

		search_project_but.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				Intent intent 		= new Intent(view.getContext(), Project_Status.class);
				startActivity(intent);						
			}
		});
		listView  = (ListView) findViewById(R.id.list);
		// The footer is added before any adapter is set. show_data later toggles its visibility
		// rather than removing it.
		btnLoadMore = new Button(this);
		btnLoadMore.setText("Load 25 more");
		btnLoadMore.setBackgroundColor(Color.WHITE);
		btnLoadMore.setTypeface(null,Typeface.BOLD);
		btnLoadMore.setTextSize(20);
		listView.addFooterView(btnLoadMore);
		
		if (CheckInetenetConnection())
		{
			Name_all();
		}
		else
		{
			Internet_alert();
		}
		btnLoadMore.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				
				// Integer division: with Recordcount 60, pages is 2, so clicks fetch Skip 25 and
				// then Skip 50, and a third click does nothing.
				int pages = Recordcount/25;
				if(inloop < pages)
				{
					if (CheckInetenetConnection())
					{
						// The counters change only when a network is available, so a failed
						// connectivity check leaves the offset where it was.
						inloop++;
						Skipvalue = Skipvalue+25;
						System.out.println("Skip value+++++++++"+Skipvalue);
						Name_all();
					}
					else
					{
						Internet_alert();
					}

				}
			}
		});
		home_btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				Intent intent 		= new Intent(view.getContext(), Home.class);
				startActivity(intent);						
			}
		});

	}

	public void show_data()
	{
		company_name_text.setText(CompanyName);
		// getCount returns this value, so it must be set before the new adapter is attached.
		count 							= FirstName_array.size();
		System.out.println("count id+++++"+count);
		System.out.println("Skipvalue show ++++"+Skipvalue);
		System.out.println("Recordcount show+++++"+Recordcount);
		// The button stays only while another page exists beyond the current offset. With
		// Recordcount 60, Skip 25 gives 50<60 (shown) and Skip 50 gives 75<60, false (hidden).
		if((Skipvalue+25)<Recordcount)
		{
			btnLoadMore.setVisibility(View.VISIBLE);

		}
		else
		{
			btnLoadMore.setVisibility(View.GONE);

		}
		listView.removeAllViewsInLayout();
		// A fresh adapter over the grown lists replaces the old one, and setSelection then scrolls
		// to the first row of the page just added.
		listView.setAdapter(new ImageAdapter(this));
		listView.setSelection(Skipvalue);
	}
	
	public boolean CheckInetenetConnection()
	{
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
       
        // A network that is still connecting counts as available, as well as a connected one.
        return nInfo != null 
        		&& nInfo.isConnectedOrConnecting();
	}
	
	public void Internet_alert()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(Company_Contacts.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");		
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				return;
			}
		});
		alertDialog.show();  
	}
	public void Name_all()
	{
		// The dialog stays up until handleMessage dismisses it, which happens on success and
		// failure alike.
		progressDialog = ProgressDialog.show(Company_Contacts.this, "", "Please wait...");
		new Thread()
		{
			public void run() 
			{
				// Runs the blocking request off the main thread. The message is sent only after
				// response has been assigned, so the handler reads the finished value.
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	public void getHttpResponse()
	{
		try
		{
			URL url = new URL(ConstantClass.companyContact_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

			PrefrenceData preferencedata					= new PrefrenceData();
	        String userId 	= preferencedata.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			// Form-encoded body. Skip and Limit select a window of the server's results, here 25
			// rows starting at offset Skipvalue.
			String data 				= "companyid="+companyID+"&gc_login_id="+userId+"&Skip="+Skipvalue+"&Limit="+LimitValue;

			wr.write(data);
			wr.flush();

			StringBuffer b = new StringBuffer();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String str=null;
			// Lines are joined without separators, which still leaves a JSON reply parseable.
			while((str= in.readLine())!=null)
			{
				b.append(str);
			}
			wr.close();
			in.close();
			System.out.println("Response++"+b.toString());
			response  = b.toString();
		}
		catch (Exception exception) 
		{
			// A null response makes the JSON parse in the handler throw, so network failures end
			// in the generic server alert.
			response = null;
			exception.printStackTrace();
		}
	}
	/**
	 * Created as a field, so it is bound to the thread that builds the activity, and handleMessage
	 * runs there while it touches views.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			progressDialog.dismiss();
			try 
			{
				JSONObject jsonResponse = new JSONObject(response);
				status = jsonResponse.getString("Type");
				message 					= jsonResponse.getString("Message");
				code = jsonResponse.getString("Code");
				System.out.println("Type +++++++++++"+status);			
				System.out.println("message +++++++++++"+message);
				System.out.println("code +++++++++++"+code);
				// Any Type other than Failed or error is treated as carrying a Payload. Rows are
				// shown only when Type is exactly ok; other values append rows without redrawing.
				if(!(status.equals("Failed")) && !(status.equals("error")))
				{						
					JSONObject json_payload_object				= jsonResponse.getJSONObject("Payload");
					JSONArray json_Results							= json_payload_object.getJSONArray("Results"); 
					// recordcount arrives as a string and is parsed here, so a non-numeric value
					// throws into the catch below.
					Recordcount										= Integer.parseInt(json_payload_object.getString("recordcount"));
					System.out.println("Record count++"+Recordcount);						
					
					for (int i = 0; i < json_Results.length(); i++) 
					{
						JSONObject json_data 						= json_Results.getJSONObject(i);
						String firstName = json_data.getString("first_name");							
						// every field must be present before any of them is stored
						json_data.getString("last_name");							
						json_data.getString("company_name");							
						json_data.getString("contact_id");						
						json_data.getString("office_phone");						
						json_data.getString("email_address");							

						// A missing key in a later element throws partway through the loop,
						// leaving rows from earlier elements already appended.
						FirstName_array.add(json_data.getString("first_name"));
						LastName_array.add(json_data.getString("last_name"));
						CompanyName_array.add(json_data.getString("company_name"));
						ContactId_array.add(json_data.getString("contact_id"));
						Phone_array.add(json_data.getString("office_phone"));
						Email_array.add(json_data.getString("email_address"));
						System.out.println("User Id+++++++++"+firstName);
					}
					if(status.equals("ok"))
					{		
						show_data();
					}
				}
				else
				{
					runOnUiThread(new Runnable() 
					{
						
						public void run()
						{
							// Zeroing the total hides the load-more button in show_data, while
							// rows already loaded stay listed.
							Recordcount = 0;
							show_data();
							AlertDialog alertDialog = new AlertDialog.Builder(Company_Contacts.this).create();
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
			}
			catch(Exception e)
			{
				// Reached on null or malformed replies, missing keys or a bad recordcount. The
				// lists keep whatever was appended before the throw.
				System.out.println("Error on login"+e);
				AlertDialog alertDialog = new AlertDialog.Builder(Company_Contacts.this).create();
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
		private LayoutInflater mInflater;
		private Context mContext;
		public ImageAdapter(Context c) 
		{
			mContext = c;
		}

		
		/**
		 * Uses count rather than the list size, so rows added since the last show_data stay hidden
		 * until it runs again.
		 */
		public int getCount() 
		{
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

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Reuses the inflated row and its holder when the list recycles a view. Widths are set
			// only once, at inflation, each to half the screen.
			View vi=convertView;
			ViewHolder holder;
			if(convertView==null)
			{
				holder = new ViewHolder();
				vi = LayoutInflater.from(mContext).inflate(R.layout.list_show, null);
				holder.textname = (TextView)vi.findViewById(R.id.textname);
				holder.textcompany = (TextView)vi.findViewById(R.id.textcompany);
				holder.phonebtn = (Button)vi.findViewById(R.id.phonebtn);
				holder.messagebtn = (Button)vi.findViewById(R.id.messagebtn);
				holder.emailbtn = (Button)vi.findViewById(R.id.emailbtn);
				holder.textname.setWidth(SCREEN_WIDTH/2);
				holder.textcompany.setWidth(SCREEN_WIDTH/2);
				vi.setTag( holder );
			}
			else
			{
				holder=(ViewHolder)vi.getTag();
			}
			// Each view's id is set to its row position, so the click listeners can read the index
			// back with getId and look up the matching phone or email.
			holder.textname.setId(position);
			holder.textcompany.setId(position);
			holder.phonebtn.setId(position);
			holder.messagebtn.setId(position);
			holder.emailbtn.setId(position);
			holder.textcompany.setText(CompanyName_array.get(position));			
			holder.textname.setText(FirstName_array.get(position)+"  "+LastName_array.get(position));
			holder.phonebtn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int id = v.getId();
					String phondid = Phone_array.get(id);
					System.out.println("Phone Number+++++"+phondid);
					String number = phondid;
					try 
					{
					  // ACTION_DIAL opens the dialer with the number filled in and places no call
					  // itself. A missing handler lands in the catch.
					  Intent callIntent = new Intent(Intent.ACTION_DIAL);
					  callIntent.setData(Uri.parse("tel:" + number));
					  startActivity(callIntent);
					} 
					catch (Exception e) 
					{
						displayMessage("Failed to place call. Check to make sure your device can make calls.");
					}
				}
			});
			holder.messagebtn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int id 		= 	v.getId();
					String phondid1 =   Phone_array.get(id);
					System.out.println("Phone_array value+++++"+phondid1);
					try
					{
						Intent sendIntent = null;
						 // From API 19 the smsto URI is aimed at the default SMS app when one is
						 // set. Earlier versions use the mms-sms content type with the number in
						 // the address extra.
						 if (Build.VERSION.SDK_INT >= 19) 
			             {                                
			                 String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(Company_Contacts.this);

			                 sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phondid1)));

			                 if (defaultSmsPackageName != null)
			                 {
			                     sendIntent.setPackage(defaultSmsPackageName); 
			                 }
			             }
			             else 
			             {

			                 sendIntent = new Intent(Intent.ACTION_VIEW);
			                 sendIntent.setType("vnd.android-dir/mms-sms");
			                 sendIntent.putExtra("address", phondid1);
			             }
			             startActivity(sendIntent);
					} 
					catch (Exception e) 
					{
						displayMessage("Failed to send text. Check to make sure your device has a texting plan.");
					}
				}
			});
			holder.emailbtn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int id = v.getId();
					String emailid = Email_array.get(id);
					System.out.println("email_array value+++++"+emailid);
					// The message/rfc822 type asks for apps that handle email messages, with empty
					// subject and body prefilled.
					Intent email 		= new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailid});		  
					email.putExtra(Intent.EXTRA_SUBJECT, "");
					email.putExtra(Intent.EXTRA_TEXT, "");
					email.setType("message/rfc822");
					startActivity(Intent.createChooser(email, "Choose an Email client :"));
				}
			});
			holder.id=position;
			return vi;
		}
	}
	/**
	 * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder
	{
		TextView textname;
		TextView textcompany;
		Button phonebtn;
		Button messagebtn;
		Button emailbtn;
		int id;
	}
	/**
	 * Shows an error dialog with a title, used when a dial or text intent cannot be started.
	 */
	private void displayMessage(String message) 
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
		    new DialogInterface.OnClickListener() 
		{
		   public void onClick(DialogInterface dialog, int which) 
		   {
		      return;
		   } }); 
		alertDialog.show();
	}
}
