/*
 * Shows a paged list of contacts fetched from a remote service, lets the user search it, and lets
 * them call, text or email any contact. For paging, Name_all runs getHttpResponse on a worker
 * thread, which leaves the raw reply in the shared response field; it then signals handler, which
 * appends the page to the parallel main lists and calls show_data to rebind ImageAdapter. For
 * searching, typing (after a delay) or the keyboard search key starts DataAsyncTask, whose reply
 * replaces the temp lists, and show_search_data installs SearchImageAdapter. Both adapters read
 * the shared count field, so each show method sets count before installing its adapter.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony.Sms;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all list state in fields shared by the adapters, handler and DataAsyncTask; response is
 * written by the worker thread and read by handler only after that thread sends its message.
 */
public class Name_Contacts extends Activity {
	
	EditText Search_EditText;
	protected static String Get_User_Id ;
	ListView listView;
	ProgressDialog progressDialog;
	/**
	 * response carries the raw reply of getHttpResponse from the worker thread to handler; status,
	 * message and code hold the fields parsed from it there.
	 */
	String response,code,status,message;
	/**
	 * Row count returned by getCount of whichever adapter is installed; show_data and
	 * show_search_data set it from their list sizes before calling setAdapter.
	 */
	private int count;
	Button search_name_but,search_company_but,search_trade_but,search_project_but,btnCancel;
	int changeMethod=0;
	/**
	 * Total number of matching records as reported by the server in the recordcount field of
	 * Payload; it drives the load-more limits and is set to 0 on a failed reply.
	 */
	private int Recordcount;
	ProgressBar progressBar_search;
	/**
	 * Page size sent as Limit by getHttpResponse; the literal 25 in the paging arithmetic and in
	 * the footer label must stay equal to it.
	 */
	String LimitValue="25";
	/**
	 * Value sent as the firstname parameter of the paged request in getHttpResponse.
	 */
	String getnamesearch="";
	Button load_more;
	int SCREEN_WIDTH;
	/**
	 * Parallel lists for the paged listing: index i in each list belongs to the same contact, and
	 * handler appends to all of them together, so pages accumulate rather than replace each other.
	 */
	ArrayList<String> FirstName_array=new ArrayList<String>();
	ArrayList<String> LastName_array=new ArrayList<String>();
	ArrayList<String> Phone_array=new ArrayList<String>();
	ArrayList<String> CompanyName_array=new ArrayList<String>();
	ArrayList<String> ContactId_array=new ArrayList<String>();
	ArrayList<String> Email_array=new ArrayList<String>();
	ArrayList<String> MobilePhone_array=new ArrayList<String>();
	/**
	 * Parallel lists for the latest search result; DataAsyncTask clears and refills all of them
	 * together on each successful reply.
	 */
	ArrayList<String> tempFirstName_array = new ArrayList<String>();
	ArrayList<String> tempLastName_array = new ArrayList<String>();
	ArrayList<String> tempPhone_array = new ArrayList<String>();
	ArrayList<String> tempMobilePhone_array = new ArrayList<String>();
	ArrayList<String> tempCompanyName_array = new ArrayList<String>();
	ArrayList<String> tempContactId_array = new ArrayList<String>();
	ArrayList<String> tempEmail_array = new ArrayList<String>();
	private String serachKey;
	/**
	 * Delays searches triggered by typing; searchRunnable is the single pending search and is
	 * replaced on each keystroke.
	 */
	Handler searchHandler;
	Handler guiThread;
	ExecutorService suggThread;
	Runnable updateTask,searchRunnable;
	/**
	 * True from the construction of a DataAsyncTask until its onPostExecute; searchStart uses it
	 * to cancel a search still in flight before launching the next one.
	 */
	Boolean isRunning = false;
	private DataAsyncTask task;
	/**
	 * Skipvalue is the offset of the last requested page and inloop counts the load-more pages
	 * fetched so far; both advance by one page per click and are rolled back when no connection is
	 * available.
	 */
	int Skipvalue=0;
	int inloop=0;
	Button btnLoadMore;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_contacts);
		
		searchHandler = new Handler();
		// Half of this width is later given to each of the name and company columns of every row.
		SCREEN_WIDTH=getWindowManager().getDefaultDisplay().getWidth();
		System.out.println("SCREEN_WIDTH="+SCREEN_WIDTH);

		// Start the paged lists empty so the first page lands at index 0 and stays aligned with
		// the row positions.
		FirstName_array.clear();
		LastName_array.clear();
		Phone_array.clear();
		MobilePhone_array.clear();
		CompanyName_array.clear();
		ContactId_array.clear();
		Email_array.clear();
	
		ImageButton home_btn=(ImageButton)findViewById(R.id.home_btn);
		search_name_but=(Button)findViewById(R.id.search_name_btn);
		search_company_but=(Button)findViewById(R.id.search_company_btn);
		search_trade_but=(Button)findViewById(R.id.search_trade_btn);
		search_project_but=(Button)findViewById(R.id.search_project_btn);
		btnCancel=(Button)findViewById(R.id.btnCancel);
		Search_EditText=(EditText)findViewById(R.id.Search_EditText);
		progressBar_search=(ProgressBar)findViewById(R.id.progressBar_search);
		progressBar_search.setVisibility(View.INVISIBLE);
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				// Clearing the text fires afterTextChanged with an empty field, which drops any
				// pending delayed search; show_data then redisplays the paged lists already held
				// in memory without a new request.
				Search_EditText.setText("");
				show_data();
			}
		});
		
		// Each of these navigation buttons opens another screen on top of this one without
		// finishing it.
		search_project_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent=new Intent(v.getContext(),Project_Status.class);
				startActivity(intent);
				
			}
		});
		
		search_trade_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(v.getContext(),Trade_Name.class);
				startActivity(intent);
			}
		});
		
		search_company_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(v.getContext(),Company_Name.class);
				startActivity(intent);
			}
		});
		
		Search_EditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// search automatically after a short pause in typing
				if(Search_EditText.getText().length() > 0)
					searchStart();
				else
					searchHandler.removeCallbacks(searchRunnable);
			}
		});
		
		Search_EditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int action , KeyEvent event) {
				// The keyboard's search key runs the search at once instead of waiting for the
				// typing delay; whitespace-only text is rejected with a toast and no request is
				// made.
				if (action == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard(v);
					if(Search_EditText.getText().toString().trim().length() > 0){
						serachKey=Search_EditText.getText().toString();
						task = new DataAsyncTask(Name_Contacts.this,serachKey);
						task.execute();
					}
					else
						Toast.makeText(Name_Contacts.this, "Please enter some keyword", Toast.LENGTH_SHORT).show();
					// Returning true consumes the search action; any other editor action falls
					// through to the default handling.
					return true;
				}
				return false;
			}
		});
		
		listView = (ListView) findViewById(R.id.list);
		
		// Footer built in code and added before any adapter is set; show_data alone decides
		// whether it is visible.
		btnLoadMore=new Button(this);
		btnLoadMore.setText("Load 25 more");
		btnLoadMore.setBackgroundColor(Color.WHITE);
		btnLoadMore.setTypeface(null, Typeface.BOLD);
		btnLoadMore.setTextSize(20);
		listView.addFooterView(btnLoadMore);
		
		// Load the first page (Skipvalue 0) only when a network is available; otherwise show the
		// alert and leave the list empty.
		if(CheckInetenetConnection()){
			Name_all();
		}
		else
		{
			Internet_alert();
		}
		
		btnLoadMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				// j is the number of extra pages the total allows, by integer division. With
				// Recordcount 60, j is 2, so clicks fetch Skip 25 and then Skip 50, and a third
				// click does nothing.
				int j=Recordcount/25;
				if(inloop<j){
				inloop++;
				Skipvalue+=25;
				System.out.println("Skip value+++++++++" + Skipvalue);
				if(CheckInetenetConnection()){
				Name_all();
				}
				else
				{
					// Undo the offset advance so that the next click retries the same page.
					inloop--;
					Skipvalue-=25;
					Internet_alert();
				}
			}
		  }
		});
		
		home_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(v.getContext(),Home.class);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Binds rows of the paged lists. Its size comes from the shared count field, and getItem and
	 * getItemId both return the position itself.
	 */
	public class ImageAdapter extends BaseAdapter {

	    private LayoutInflater mInflater;
	    private Context mContext;

	    public ImageAdapter(Context context) {
	        mContext=context;
	    }

	    public int getCount() {
	        return count;
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {
	       ViewHolder holder;
	       View view;
	       
	        // A fresh row is inflated and its views are cached in a ViewHolder; a recycled row
	        // reuses the holder stored in its tag and skips the view lookups.
	        if (convertView == null) {
	        	holder = new ViewHolder();
	        	view=LayoutInflater.from(mContext).inflate(R.layout.list_show, null);
	        	
	        	holder.textname = (TextView) view.findViewById(R.id.textname);
	        	holder.textcompany = (TextView) view.findViewById(R.id.textcompany);
	        	holder.phonebtn=(Button) view.findViewById(R.id.phonebtn);
	        	holder.messagebtn=(Button) view.findViewById(R.id.messagebtn);
	        	holder.emailbtn=(Button) view.findViewById(R.id.emailbtn);
	        	
	        	// Name and company each take half of the screen width measured in onCreate.
	        	holder.textname.setWidth(SCREEN_WIDTH/2);
	        	holder.textcompany.setWidth(SCREEN_WIDTH/2);
	        	
	        	view.setTag(holder);
				} else {	
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}

				// the row position is stored as the view id for the click handlers
				holder.textname.setId(position);
				holder.textcompany.setId(position);
				holder.phonebtn.setId(position);
	        	holder.messagebtn.setId(position);
	        	holder.emailbtn.setId(position);

				holder.textcompany.setText(
						CompanyName_array.get(position));
				holder.textname.setText(
						FirstName_array.get(position)+
						"  "+
						LastName_array.get(position));
	            // Listeners are attached on every bind, replacing those of the row's previous
	            // contact, and read the position back from the clicked view at click time.
	            holder.phonebtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position=v.getId();
						final String PhoneNumber=Phone_array.get(position);
						final String MobileNumber=MobilePhone_array.get(position);
						System.out.println("Phone Number+++++"+ PhoneNumber);
						System.out.println("Mobile is:"+MobileNumber);
						
						// Offers the office number on the positive button and the mobile number on
						// the negative one; both only open the dialer with the number filled in
						// and do not place the call themselves.
						AlertDialog.Builder builder = new AlertDialog.Builder(Name_Contacts.this);
						     builder.setTitle("Call which number?");

						     builder.setPositiveButton("Office", new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, int which) {
						    	  try{
 		 		    	    		  Intent intent = new Intent(Intent.ACTION_DIAL);     
 		 		    	    	      intent.setData(Uri.parse("tel:" + PhoneNumber));     
 		 		    	    	      startActivity(intent);
 		 		    	    		}
 		 		    	    		catch (Exception e)
 		 		    	    		{
 		 		    	    		displayMessage("Failed to place call. Check to make sure your device can make calls.");
 		 		    	    		}
						      }
						     });

						     builder.setNegativeButton("Mobile", new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, int which) {
						    	// An empty mobile field gets a toast instead of opening the
						    	// dialer.
						    	if(MobileNumber.length()==0){
						    		Toast.makeText(getApplicationContext(), "No Mobile Number Available", Toast.LENGTH_LONG).show();
						    	}
						    	else{
						    	 try{
					  		    	  Intent intent = new Intent(Intent.ACTION_DIAL);     
					  		    	  intent.setData(Uri.parse("tel:" + MobileNumber));     
					  		    	  startActivity(intent);
					  		    		}
					  		  catch (Exception e)
					  		    		{
					  		    		displayMessage("Failed to place call. Check to make sure your device can make calls.");
					  		    		}
						    	 }
						      }
						     });

						     builder.show();
					} 	
				});
	        	
	        	holder.messagebtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position=v.getId();
						// The text message is addressed to the contact's office phone number, not
						// the mobile one.
						final String message=Phone_array.get(position);
						System.out.println("Phone_array value+++++"+ message);
						try{
							Intent intent;
				             // From API 19 an smsto: URI is used, pinned to the default SMS app
				             // when one is set so that app handles it directly; older releases use
				             // the legacy SMS view type with the number in the address extra.
				             if (Build.VERSION.SDK_INT >= 19 
				                     // At least KitKat
				                     ) {
				                 String defaultSmsPackageName = Sms
				                         .getDefaultSmsPackage(Name_Contacts.this);
				                 intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" 
				                         + Uri.encode(message)));
				                 if (defaultSmsPackageName != null) {
				                     intent.setPackage(defaultSmsPackageName);
				                 }
				             } else { // For early versions
				                 intent = new Intent(Intent.ACTION_VIEW);
				                 intent.setType("vnd.android-dir/mms-sms");
				                 intent.putExtra("address", message);
				             }
				             startActivity(intent);
							}
						 catch (Exception e) {
							 displayMessage("Failed to send text. Check to make sure your device has a texting plan.");
							 }						
					} 	
				});
	        	
	        	holder.emailbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
											
						int position=v.getId();
						final String email=Email_array.get(position);
						System.out.println("email_array value+++++"+ email);
						// The recipient is the contact's address, and the subject and body start
						// empty; the chooser lets the user pick which app sends the message.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
						intent.putExtra(Intent.EXTRA_SUBJECT, "");
						intent.putExtra(Intent.EXTRA_TEXT,"");
						intent.setType("message/rfc822");
						startActivity(Intent.createChooser(intent, "Choose an Email client :"));
		
					} 	
				});
	        	     
	        holder.id=position;
	        return view;
	    }
	    
	}

	/**
	 * Caches one row's views for ImageAdapter so that recycled rows avoid repeated findViewById
	 * calls.
	 */
	class ViewHolder {
		int id;
		TextView textname,textcompany;
		Button phonebtn, messagebtn, emailbtn;
	}
	
	/**
	 * Uses the same row layout and actions as ImageAdapter, but reads the temp search lists, so
	 * positions index the latest search result.
	 */
	public class SearchImageAdapter extends BaseAdapter {

	    private LayoutInflater mInflater;
	    private Context mContext;

	    public SearchImageAdapter(Context context) {
	        mContext=context;
	        Log.e("new", "search");
	    }

	    public int getCount() {
	        return count;
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {
			 ViewHolder1 holder;
		       View view;
		       
		        // Each show method installs a new adapter, so recycled rows come from this same
		        // adapter and their tag holds a ViewHolder1.
		        if (convertView == null) {
		        	holder = new ViewHolder1();
		        	view=LayoutInflater.from(mContext).inflate(R.layout.list_show, null);
		        	
		        	holder.textname1 = (TextView) view.findViewById(R.id.textname);
		        	holder.textcompany1 = (TextView) view.findViewById(R.id.textcompany);
		        	holder.phonebtn1=(Button) view.findViewById(R.id.phonebtn);
		        	holder.messagebtn1=(Button) view.findViewById(R.id.messagebtn);
		        	holder.emailbtn1=(Button) view.findViewById(R.id.emailbtn);
		        	
		        	holder.textname1.setWidth(SCREEN_WIDTH/2);
		        	holder.textcompany1.setWidth(SCREEN_WIDTH/2);
		        	
		        	view.setTag(holder);
					} else {	
						view = convertView;
						holder = (ViewHolder1) view.getTag();
					}

					holder.textname1.setId(position);
					holder.textcompany1.setId(position);
					holder.phonebtn1.setId(position);
		        	holder.messagebtn1.setId(position);
		        	holder.emailbtn1.setId(position);
					
					holder.textcompany1.setText(
							tempCompanyName_array.get(position));
					holder.textname1.setText(
							tempFirstName_array.get(position)+
							"  "+
							tempLastName_array.get(position));

		            holder.phonebtn1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int position=v.getId();
							// Numbers come from the temp lists at the clicked position; the dialog
							// and dial flow match those of ImageAdapter.
							final String PhoneNumber=tempPhone_array.get(position);
							final String MobileNumber=tempMobilePhone_array.get(position);
							System.out.println("Temp Phone Number+++++"+ PhoneNumber);
							System.out.println("Mobile temp phone number++++"+MobileNumber);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(Name_Contacts.this);
							     builder.setTitle("Call which number?");

							     builder.setPositiveButton("Office", new DialogInterface.OnClickListener() {
							      public void onClick(DialogInterface dialog, int which) {
							    	  try{
	     		 		    	    		  Intent intent = new Intent(Intent.ACTION_DIAL);     
	     		 		    	    	      intent.setData(Uri.parse("tel:" + PhoneNumber));     
	     		 		    	    	      startActivity(intent);
	     		 		    	    		}
	     		 		    	    		catch (Exception e)
	     		 		    	    		{
	     		 		    	    		displayMessage("Failed to place call. Check to make sure your device can make calls.");
	     		 		    	    		}
							      }
							     });

							     builder.setNegativeButton("Mobile", new DialogInterface.OnClickListener() {
							      public void onClick(DialogInterface dialog, int which) {
							    	if(MobileNumber.length()==0){
							    		Toast.makeText(getApplicationContext(), "No Mobile Number Available", Toast.LENGTH_LONG).show();
							    	}
							    	else{
							    	 try{
						  		    	  Intent intent = new Intent(Intent.ACTION_DIAL);     
						  		    	  intent.setData(Uri.parse("tel:" + MobileNumber));     
						  		    	  startActivity(intent);
						  		    		}
						  		  catch (Exception e)
						  		    		{
						  		    		displayMessage("Failed to place call. Check to make sure your device can make calls.");
						  		    		}
							    	 }
							      }
							     });

							     builder.show();
						} 	
					});
		        	
		        	holder.messagebtn1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int position=v.getId();
							// As in the listing, the text is addressed to the office phone of the
							// matched contact.
							final String message=tempPhone_array.get(position);
							System.out.println("Phone_array value+++++"+ message);
							try{
								Intent intent;
					             if (Build.VERSION.SDK_INT >= 19 
					                     // At least KitKat
					                     ) {
					                 String defaultSmsPackageName = Sms
					                         .getDefaultSmsPackage(Name_Contacts.this);
					                 intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" 
					                         + Uri.encode(message)));
					                 if (defaultSmsPackageName != null) {
					                     intent.setPackage(defaultSmsPackageName);
					                 }
					             } else { // For early versions
					                 intent = new Intent(Intent.ACTION_VIEW);
					                 intent.setType("vnd.android-dir/mms-sms");
					                 intent.putExtra("address", message);
					             }
					             startActivity(intent);
								}
							 catch (Exception e) {
								 displayMessage("Failed to send text. Check to make sure your device has a texting plan.");
								 }						
						} 	
					});
		        	
		        	holder.emailbtn1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
												
							int position=v.getId();
							final String email=tempEmail_array.get(position);
							System.out.println("email_array value+++++"+ email);
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
							intent.putExtra(Intent.EXTRA_SUBJECT, "");
							intent.putExtra(Intent.EXTRA_TEXT,"");
							intent.setType("message/rfc822");
							startActivity(Intent.createChooser(intent, "Choose an Email client :"));
			
						} 	
					});
		        	     
		        holder.id1=position;
		        return view;
	    }
	}


		/**
		 * Caches one row's views for SearchImageAdapter, kept separate from ViewHolder so each
		 * adapter casts its own tag type.
		 */
		class ViewHolder1 {
			int id1;
			TextView textname1,textcompany1;
			Button phonebtn1, messagebtn1, emailbtn1;
		}

	    /**
	     * Rebuilds the listing from the paged lists; the Cancel button also uses it as the way
	     * back from search results.
	     */
	    public void show_data()
	    {
	    	Log.e("show", "data");
	    	btnCancel.setVisibility(View.GONE);
	    	count = FirstName_array.size();
			System.out.println("count id+++++"+ count);
			System.out.println("Skipvalue show ++++"+ Skipvalue);
			System.out.println("Recordcount show+++++"+ Recordcount);
		// The footer stays only while another page remains. With Recordcount 60, Skip 25 gives 50
		// < 60 and shows it, while Skip 50 gives 75 and hides it.
		if(Skipvalue+25<Recordcount){
			btnLoadMore.setVisibility(View.VISIBLE);
		}
		else{
			btnLoadMore.setVisibility(View.GONE);
		} 
		// A new adapter is created each time instead of notifying the old one, which rebinds every
		// visible row from the current lists.
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this));
		// Scrolls once to the first row of the newest page. After the second load, Skipvalue 25
		// moves the list to row 25.
		listView.setSelection(Skipvalue);

	    }
	    
	    /**
	     * Shows the search result with Cancel visible to return to the listing; the load-more
	     * footer is hidden because searches are not paged.
	     */
	    public void show_search_data()
	    {
	    	count = tempFirstName_array.size();
	    	btnCancel.setVisibility(View.VISIBLE);
	    	btnLoadMore.setVisibility(View.GONE);
			listView.removeAllViewsInLayout();
			listView.setAdapter(new SearchImageAdapter(this));
	    }
	    
	/**
	 * Debounces typing: every call removes the pending search and schedules a new one 1.5 seconds
	 * later. The field is read when the runnable runs, so only the text present after the last
	 * keystroke is searched.
	 */
	private void searchStart() {
	        searchHandler.removeCallbacks(searchRunnable);
	        searchRunnable = new Runnable() {
	            public void run() {
	            	// A search still waiting for its reply is cancelled, so its result cannot
	            	// overwrite the newer one; cancel(true) also interrupts its worker thread.
	            	if(isRunning){
	            		if(task!= null)
	            		task.cancel(true);
	            	}
	            	
	            	serachKey=Search_EditText.getText().toString();
					task = new DataAsyncTask(Name_Contacts.this,serachKey);
					task.execute();
	            }
	        };
	        searchHandler.postDelayed(searchRunnable, 1500);
	 }
	
	/**
	 * Reports whether the active network is connected or connecting; no active network means
	 * false. It checks only the device's state, not whether the server answers.
	 */
	public boolean CheckInetenetConnection() {
	       ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	       NetworkInfo ni = cm.getActiveNetworkInfo();
		     if (ni != null)
		     {
		    	 return ni.isConnectedOrConnecting();   
		     }
		    else
		    {
		    	return false;
		    }
	}
	
	/**
	 * Touching outside does not close this alert; the OK button closes it without any further
	 * action.
	 */
	public void Internet_alert()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(Name_Contacts.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		return;
		} });
		alertDialog.show();
	}
	
	/**
	 * Starts a page fetch. The progress dialog is shown on the UI thread and the blocking request
	 * runs on a new thread. The message to handler is sent even when the request failed, so the
	 * dialog always gets dismissed.
	 */
	public void Name_all()
	{
		progressDialog=ProgressDialog.show(Name_Contacts.this, "", "Please wait...");	
		new Thread(){
			public void run()
			{
				getHttpResponse();// http url connection
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so it
	 * binds to the main looper and handleMessage runs on the UI thread.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			  
			// The dialog from Name_all is dismissed before parsing so that it also closes when
			// parsing throws.
			progressDialog.dismiss();
			progressBar_search.setVisibility(View.INVISIBLE);
			
			try
			{	
		    	// A failed request leaves response null, and a null, malformed or incomplete reply
		    	// throws into the catch below, which reports the server as not found.
		    	JSONObject   object =new JSONObject(response);	
		    	status=object.getString("Type");
		    	message=object.getString("Message");
		    	code=object.getString("Code");
		    	System.out.println("Type +++++++++++"+status);
		    	System.out.println("message +++++++++++"+message);
		    	System.out.println("code +++++++++++"+code);
		    	
		    	// On a server-reported failure, Recordcount 0 makes show_data hide the footer, and
		    	// the server's own message is shown.
		    	if(status.equals("Failed") || status.equals("error")){
		    		runOnUiThread(new Runnable() {
						public void run() {
							Recordcount=0;
							show_data();
							AlertDialog alertDialog = new AlertDialog.Builder(Name_Contacts.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							return;
						} });
							alertDialog.show();
						}});
		    	} 
		    	else if(!(status.equals("Failed") || status.equals("error"))){
		    	JSONObject jsonObject=object.getJSONObject("Payload");
		    	
		    	JSONArray jsonArray=jsonObject.getJSONArray("Results");
		    	// recordcount arrives as a string and is parsed here; a non-numeric value throws
		    	// into the catch.
		    	Recordcount=Integer.parseInt(jsonObject.getString("recordcount"));
		    	System.out.println("Record count++"+Recordcount);
		    	      
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonobj = jsonArray.getJSONObject(i); 
				String FirstName=jsonobj.getString("first_name");
				String LastName=jsonobj.getString("last_name");
				String CompanyName=jsonobj.getString("company_name");
				String ContactId=jsonobj.getString("contact_id");
				String OfficePhone=jsonobj.getString("office_phone");
				String Email=jsonobj.getString("email_address");
				
				// Each field is appended to its list in the same order so index i stays aligned
				// across all seven lists; getString throws if any key is missing from an entry.
				FirstName_array.add(jsonobj.getString("first_name"));
				LastName_array.add(jsonobj.getString("last_name"));
				CompanyName_array.add(jsonobj.getString("company_name"));
				ContactId_array.add(jsonobj.getString("contact_id"));
				Phone_array.add(jsonobj.getString("office_phone"));
				Email_array.add(jsonobj.getString("email_address"));
				MobilePhone_array.add(jsonobj.getString("mobile_phone"));
				System.out.println("User Id+++++++++"+FirstName);
			}
		    	}	   
		 // The list is redrawn only for status ok; any other non-failure status leaves the new
		 // rows stored but not shown until the next show_data.
		 if(status.equals("ok")){
			 show_data();
            }
        }
			catch(Exception e)
			{
				System.out.println("Error on login"+e);
				AlertDialog alertDialog = new AlertDialog.Builder(Name_Contacts.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				return;
			} });
			alertDialog.show();
			
			}
	
	}	
	};
	
	/**
	 * Blocking POST of the paging request. It runs on the worker thread started by Name_all and
	 * leaves its result in response, which stays null if any step throws.
	 */
	public  void getHttpResponse()
	{
		response=null;
		try {
			URL url = null;
			URLConnection urlConnection = null;
			url = new URL(ConstantClass.firstnamesearch_url);
			urlConnection = url.openConnection();
			// Enabling output makes the HTTP connection send the form body as a POST.
			urlConnection.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(
					urlConnection.getOutputStream());
			
			PrefrenceData prefrenceData=new PrefrenceData();
		    // The logged-in user id is read from preferences and sent as gc_login_id.
		    String userid=prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			
			// Form body example: on the third page Skipvalue is 50, so the body ends with
			// Skip=50&Limit=25.
			out.write("firstname="+getnamesearch+"&gc_login_id="+userid+"&Skip="+ Skipvalue + "&Limit="+ LimitValue);
			out.flush();
			
			StringBuffer buffer = new StringBuffer();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(urlConnection.getInputStream()));
			String decodedString;

			// Reply lines are concatenated without their line breaks.
			while ((decodedString = bufferedReader.readLine()) != null) {
				buffer.append(decodedString);
			}

			out.close();
			bufferedReader.close();
			System.out.println("Response after firstnamesearch is...++"
					+ buffer.toString());
			Log.e("response", "is"+buffer.toString());
			response=buffer.toString();
			
		} catch (Exception e) {
			e.printStackTrace();	
		}
	
	}
	
/**
 * Runs one keyword search off the UI thread and, on success, replaces the temp lists and switches
 * the list to the search results.
 */
public class DataAsyncTask extends AsyncTask<Void, Void, String>{
		private Context ctx;
		private String key;
		ProgressDialog pd;
		
		public DataAsyncTask(Context context,String keyword) {
			ctx=context;
			key=keyword;
			// isRunning is set at construction, before execute, so searchStart treats the task as
			// active from then on.
			isRunning = true;
		}

		@Override
		protected String doInBackground(Void... params) {
			
			String getresults = null;
			try {
				URL url = null;
				URLConnection urlConnection = null;
				url = new URL(ConstantClass.firstnamesearch_url);
				urlConnection = url.openConnection();
				urlConnection.setDoOutput(true);
				OutputStreamWriter out = new OutputStreamWriter(
						urlConnection.getOutputStream());
				
				PrefrenceData prefrenceData=new PrefrenceData();
			    String userid=prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
				
				// The keyword is URL-encoded as UTF-8; the search always starts at offset zero and
				// asks for up to 50 matches.
				out.write("firstname="+URLEncoder.encode(key, "UTF-8")+"&gc_login_id="+userid+"&Skip=0"+" &Limit=50");
				out.flush();
				StringBuffer buffer = new StringBuffer();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream()));
				String decodedString;

				while ((decodedString = bufferedReader.readLine()) != null) {
					buffer.append(decodedString);
				}

				out.close();
				bufferedReader.close();
				Log.e("response", "is"+buffer.toString());
				getresults=buffer.toString();
				
			} catch (Exception e) {
				e.printStackTrace();	
			}
				// Returns null when the request failed, which then makes parsing in onPostExecute
				// fall into the server alert.
				return getresults;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(pd != null || pd.isShowing()){
				pd.dismiss();
			}
			// Cleared here so that the next searchStart does not try to cancel a task that has
			// finished.
			isRunning= false;
			
		String status,errmsg,errCode;
		try {
			JSONObject jobj=new JSONObject(result);
			status=jobj.getString("Type") ;
	    	errmsg=jobj.getString("Message");
	    	errCode=jobj.getString("Code");
	    	if(status.equals("Failed") || status.equals("error")){	    		
		    	// Clearing the field fires afterTextChanged with empty text, which cancels any
		    	// pending delayed search.
		    	Search_EditText.setText("");	
				AlertDialog alertDialog = new AlertDialog.Builder(Name_Contacts.this).create();
				alertDialog.setMessage(errmsg);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				return;
				} });
				alertDialog.show();
	    	} 
	    	else 	
	    	{
	    		// The previous result is dropped before the new one is read, so the temp lists
	    		// hold only this reply.
	    		tempFirstName_array.clear();
	    		tempLastName_array.clear();
				tempCompanyName_array.clear();
				tempContactId_array.clear();
				tempPhone_array.clear();
				tempEmail_array.clear();
				tempMobilePhone_array.clear();
		    	JSONObject jsonObject=jobj.getJSONObject("Payload");
		    	JSONArray jsonArray=jsonObject.getJSONArray("Results");
		    	      
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonobj = jsonArray.getJSONObject(i); 
				
				tempFirstName_array.add(jsonobj.getString("first_name"));
				tempLastName_array.add(jsonobj.getString("last_name"));
				tempCompanyName_array.add(jsonobj.getString("company_name"));
				tempContactId_array.add(jsonobj.getString("contact_id"));
				tempPhone_array.add(jsonobj.getString("office_phone"));
				tempEmail_array.add(jsonobj.getString("email_address"));
				tempMobilePhone_array.add(jsonobj.getString("mobile_phone"));
			}
		    
		 	
		 	// As with the listing, only status ok switches the list to the search view.
		 	if(status.equals("ok")){
                show_search_data();
		 	}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog alertDialog = new AlertDialog.Builder(Name_Contacts.this).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setMessage("Server not found. Please try again");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			return;
		} });
		alertDialog.show();
		
		}
	
	}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(pd != null && pd.isShowing()){
				pd.dismiss();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog cannot be dismissed by the user. It is closed only when the task
			// finishes or is cancelled.
			pd =new ProgressDialog(ctx);
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			pd.show();	
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
		 if (keyCode == KeyEvent.KEYCODE_BACK ) {
		      return false;
		    }

		    return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Any view in the window supplies the token that the input method needs to close the soft
	 * keyboard.
	 */
	private void hideKeyboard(View v){
        InputMethodManager iMm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        iMm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
	
	/**
	 * Shows a dialog titled Error; the call and text actions use it when their activity cannot be
	 * started.
	 */
	private void displayMessage(String message){
		AlertDialog alertDialog = new AlertDialog.Builder(Name_Contacts.this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", 
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        return;
		}
		});
		alertDialog.show();
	}
}
