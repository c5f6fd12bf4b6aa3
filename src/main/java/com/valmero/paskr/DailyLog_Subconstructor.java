/*
 * Shows one row per subcontractor already on the daily log, with editable people and man-hour
 * fields, and passes edits back through the shared ConstantClass lists.
 * dataAcess_from_constantClass copies number_of_people and man_hours into two local arrays. Each
 * row's focus listeners write typed text into those arrays when a field loses focus. The footer
 * button and the submit button copy the arrays back into ConstantClass before leaving. Adding rows
 * is handed to DailyLog_Subcontract_addMore, started with request code 1; when it returns, the
 * arrays are reloaded and the list is rebuilt, and when no rows exist yet onCreate opens that
 * picker at once.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class DailyLog_Subconstructor extends Activity{
	
	
	ListView listView;
	Button btnLoadMore;
	protected static String Get_User_Id;
	
	String daily_bidid,daily_day,daily_month,daily_year;
	
	int SCREEN_WIDTH;
	
	 ProgressDialog progressDialog;
	 String response;
	
	
	String status,message,code;

	/**
	 * Sized when the activity object is constructed; onCreate replaces both arrays through
	 * dataAcess_from_constantClass, which reads the size again.
	 */
	String[] New_Arry_people = new String[ConstantClass.number_of_people.size()];
	String[] New_Arry_man_hours = new String[ConstantClass.number_of_people.size()];
   
	
    private int count;
    
    private int Recordcount;
    int Skipvalue = 0;
    int inloop = 0;
    
    int changeMethod = 0;
    
    
    int onchangefocuse = 0;
    int monchangefocuse = 0;
    
    int mPosition;
    int sPosition;
    
  	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_logs_subconstructor);	
		
		dataAcess_from_constantClass();
		
		
	
		
		Button NotificationButton = (Button)findViewById(R.id.submit_btn);
		
		
		TextView projectname=(TextView)findViewById(R.id.project_name); 
		
		
		  listView = (ListView) findViewById(R.id.list);
		 
		
		
		
		// Instantiating footer and adding to ListView
		btnLoadMore = new Button(this);
		btnLoadMore.setText("Tap here to add more");  
		btnLoadMore.setBackgroundColor(Color.WHITE);
		btnLoadMore.setTypeface(null, android.graphics.Typeface.BOLD);	
		btnLoadMore.setTextSize(20);	
	
	
		
		ImageView imageview = new ImageView(this);
		imageview.setBackgroundResource(R.drawable.plusicon);
		
		
		
	
		
		listView.addFooterView(btnLoadMore);
		

		projectname.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		
		TextView show_date = (TextView) findViewById(R.id.show_date);
		show_date.setText(ConstantClass.DAILY_LOGS_MONTH + "-" + ConstantClass.DAILY_LOGS_DAY + "-" + ConstantClass.DAILY_LOGS_YEAR);

		
		// With nothing to edit, go straight to the picker. Directback = 1 makes the picker's back
		// key answer Direct_Activity_Back, and onActivityResult reloads and shows the list either
		// way.
		if(ConstantClass.number_of_people.size() == 0)
		{
			ConstantClass.Directback = 1;
			
			Intent nextPage = new Intent(this, DailyLog_Subcontract_addMore.class);

			startActivityForResult(nextPage, 1); 
		}
		else 
		{		
			// display the subcontractor list
			show_data(); 
		
		}
		
	
	// Listening to the load more button click event
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moving focus onto the footer makes any focused row field lose focus, so its
				// listener stores the typed text into the arrays before they are copied out below.
				btnLoadMore.setFocusableInTouchMode(true);
				btnLoadMore.requestFocus();
				
				// Clearing and then re-adding leaves both shared lists with exactly
				// New_Arry_people.length entries, in row order.
				ConstantClass.number_of_people.clear();
			    ConstantClass.man_hours.clear();
				for(int i = 0; i < New_Arry_people.length; i++)
				{			
					
					ConstantClass.number_of_people.add(New_Arry_people[i]);
					ConstantClass.man_hours.add(New_Arry_man_hours[i]);
					
				}
				
				
				
				Intent nextPage = new Intent(v.getContext(), DailyLog_Subcontract_addMore.class);
				startActivityForResult(nextPage, 1); 
		
				
				
			}

		});
	
		
		
		NotificationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View push) {
			   
				// hideKeyboard clears focus first, which fires the focused field's listener and
				// saves its last edit before the copy below.
				hideKeyboard();
				
				ConstantClass.number_of_people.clear();
			    ConstantClass.man_hours.clear();
			    for(int i = 0; i < New_Arry_people.length; i++)
				{			
					
					ConstantClass.number_of_people.add(New_Arry_people[i]);
					ConstantClass.man_hours.add(New_Arry_man_hours[i]);
					System.out.println("Looping through array of people........." + i);
					System.out.println("Current Man Hoours..........." + New_Arry_man_hours[i]);
					
				}
		
				
						 
				// The count returned is the size of dlog_s_id, which the picker pads with one
				// blank entry per newly added subcontractor; for example, 2 existing entries plus
				// 3 added gives "5".
				ConstantClass.DAILY_LOGS_CONSTRUCTOR = String.valueOf(ConstantClass.dlog_s_id.size());	
				
				
				// pass the result to previous activity
				Intent nextPage = new Intent();
				nextPage.putExtra("Select_subconstructback", String.valueOf(ConstantClass.dlog_s_id.size()));
				
			    setResult(RESULT_OK, nextPage);
			    finish();
				
			}
		});
	
	}
	  
	  
	  /**
	   * Clearing focus before hiding the soft keyboard is what triggers the row listeners' save;
	   * when nothing has focus, both steps are skipped.
	   */
	  private void hideKeyboard() {   
		    // Check if no view has focus:
		    View view = this.getCurrentFocus();
		    if (view != null) {
		        view.clearFocus();
		        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		}
	  
	  
	  /**
	   * The row count comes from sub_name, while rows read company_name and the two arrays by
	   * position, so all of them need at least sub_name.size() entries; the picker appends to them
	   * together. A new adapter is set each time so rows rebind to the freshly loaded arrays.
	   */
	  public void show_data() {
	        // We get count of subcontractor list .
		  count = ConstantClass.sub_name.size();
	    
	    	
	    
	    	System.out.println("SubName_array+++++" + count);
	    	
	    	

	    	
	        listView.removeAllViewsInLayout();
	        listView.setAdapter(new ImageAdapter(this));
	        

	    }
	  
	  

		/**
		 * Keeps the views of one inflated row so a recycled row skips findViewById.
		 */
		class ViewHolder {
			int id;
			TextView textname;
		    EditText people;
		    EditText manhours;

		}

		public class ImageAdapter extends BaseAdapter {

			private Context mContext;
			private LayoutInflater mInflater;

			

			public ImageAdapter(Context c) {
				mContext = c;				
			}

			@Override
			public int getCount() {
				return count;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Each field's view id is set to the row position, and the focus listeners read it
			 * back with getId() to pick the array slot to write. Because views are recycled, the
			 * ids, texts and listeners are set again on every bind.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder viewHolder;

				if (convertView == null) {
					viewHolder = new ViewHolder();

					convertView = LayoutInflater.from(mContext)
							.inflate(R.layout.list_subconstruct, null);

					

					viewHolder.textname = (TextView) convertView.findViewById(R.id.textname);
					viewHolder.people = (EditText) convertView.findViewById(R.id.people);
					viewHolder.manhours = (EditText) convertView.findViewById(R.id.manhours);
		
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				viewHolder.textname.setId(position);
				viewHolder.people.setId(position);
				viewHolder.manhours.setId(position);

		          
		         System.out.println("Size" + New_Arry_people.length); 
		         System.out.println("Size" + New_Arry_man_hours.length); 
	        
	             viewHolder.textname.setText((ConstantClass.company_name.get(position)));
	                      
	                viewHolder.people.setText(New_Arry_people[position]);
	                viewHolder.manhours.setText(New_Arry_man_hours[position]);
				
	 	                
	                viewHolder.manhours.setOnFocusChangeListener(new View.OnFocusChangeListener()
					{
						@Override
						public void onFocusChange(View v, boolean hasFocus)
						{
						mPosition = v.getId();
						monchangefocuse = 1;
						            // Only the focus-loss event saves, so the stored value is the
						            // complete text left in the field; for example, typing 8 in
						            // row 2 and then tapping elsewhere sets New_Arry_man_hours[2]
						            // to "8".
						            if(!hasFocus)
					             	{
						            	int pos = v.getId();
						                EditText Caption = (EditText) v;
						                New_Arry_man_hours[pos] = Caption.getText().toString();
						             }
						}
	 	        	});
	 	        	
				
				 viewHolder.people.setOnFocusChangeListener(new View.OnFocusChangeListener()
					{
						@Override
						public void onFocusChange(View v, boolean hasFocus)
						{
							sPosition = v.getId();
						        onchangefocuse = 1;
						            if(!hasFocus)
						            {
						            	int pos = v.getId();
						                EditText Caption = (EditText) v;
						                New_Arry_people[pos] = Caption.getText().toString();
						             }
						}
	 	        	}); 	          	  	                
	                

			viewHolder.id = position;
			return convertView;

			}

		}
		
		
		/**
		 * Whatever string the picker returns under Select_subconstructor_back, the handling is the
		 * same: reload from ConstantClass and rebuild the list, since the picker may have appended
		 * rows. Other request codes and non-OK results leave the list unchanged.
		 */
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  
			 if (requestCode == 1) {

			        if (resultCode == RESULT_OK) {
			            
			        	   
		                String simpleStuff = data.getStringExtra("Select_subconstructor_back");

			        	if(simpleStuff.equals("Direct_Activity_Back"))
			        	{
			        	
			        		dataAcess_from_constantClass();
				    		
			        		
			        		show_data();
			        	}
		
		   else
		   {
			   
			   // made data changes
			    dataAcess_from_constantClass();
	    		
	    		show_data();
			   
		   }
			        }
			 }
			 
			
		}
		
		
		
	/**
	 * Replaces both arrays with fresh copies sized to number_of_people, and reads man_hours at the
	 * same indices, so it must be at least as long. Text not yet copied into ConstantClass is lost
	 * here, which is why both buttons copy the arrays out before leaving.
	 */
	public void dataAcess_from_constantClass()
		{
			
			New_Arry_people = new String[ConstantClass.number_of_people.size()];
			New_Arry_man_hours = new String[ConstantClass.number_of_people.size()];
			
			for(int i = 0; i < ConstantClass.number_of_people.size(); i++)
			{
			
				New_Arry_people[i] = ConstantClass.number_of_people.get(i);
				New_Arry_man_hours[i] = ConstantClass.man_hours.get(i);
				
				
			}
	}

	
}
