/*
 * Shows the home screen, where each button starts another screen; the timecards button first asks
 * for a date and passes it on, and sign out returns to Login after a confirmation. The chosen date
 * is kept in fields and in myCalendar so the date listener and datePickerFinished can share it. A
 * prompt offering another app appears every time the screen is created, and the back key is
 * swallowed, so Home is left only by signing out or by opening another screen.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;

import com.valmero.prefrence.data.PrefrenceData;

import java.util.Calendar;

public class Home extends Activity {

	String response;
	String accessToken;
	ProgressDialog progressDialog;
	Calendar myCalendar;
	int selectedDay;
	int selectedMonth;
	int selectedYear;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_buttons);
        
        PrefrenceData prefrenceData = new PrefrenceData();
		// Read only for the console print on the next line.
		String currentGcId = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, this.getApplicationContext());
		System.out.println("Current GC ID is.... " + currentGcId);
        ImageButton btn_contacts = (ImageButton)findViewById(R.id.btn_contacts);
        ImageButton btn_projects = (ImageButton)findViewById(R.id.btn_projects);
        ImageButton btn_paskr_contact = (ImageButton)findViewById(R.id.btn_paskr_contact);
        ImageButton btn_signout = (ImageButton)findViewById(R.id.btn_signout);
        ImageButton btn_timecards = (ImageButton)findViewById(R.id.btn_timecards);
        ImageButton btn_purchases = (ImageButton)findViewById(R.id.btn_purchases);
        myCalendar = Calendar.getInstance();
        
        btn_timecards.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the picker on myCalendar's date, which onDateSet updates, so reopening the
				// picker shows the last chosen day.
				new DatePickerDialog(Home.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

        btn_contacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PaskrLog.addText("Pressed Contacts", getApplicationContext());
				Intent intent = new Intent(v.getContext(), Name_Contacts.class);
    			startActivity(intent);
			}
        });
        
        
        btn_projects.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PaskrLog.addText("Pressed Projects", getApplicationContext());
				Intent intent = new Intent(v.getContext(), Choose_Project_Name.class);
    			startActivity(intent);
			}
		});
        
        btn_paskr_contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PaskrLog.addText("Pressed Contact Paskr", getApplicationContext());
				Intent intent = new Intent(v.getContext(), Contact_Paskr.class);
    			startActivity(intent);
			}
        });
 

        btn_purchases.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), PurchasesNeedPO.class);
    			startActivity(intent);
			}
        });
        
 
        btn_signout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PaskrLog.addText("Pressed Sign Out", getApplicationContext());

					final android.app.AlertDialog alertDialog = new AlertDialog.Builder(Home.this).create();
					alertDialog.setMessage("What would you like to do?");
					// Sign Out starts Login with FLAG_ACTIVITY_CLEAR_TOP, which removes activities
					// above an existing Login in the task, and then finishes Home.
					alertDialog.setButton("Sign Out",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent i = new Intent(Home.this, Login.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									finish();
								}
							});

					alertDialog.setButton2("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					alertDialog.show();
					// With cancelable off, neither the back key nor an outside tap dismisses the
					// dialog, so one of its two buttons must be pressed.
					alertDialog.setCancelable(false);
				
			}
		});
        
        // Runs on every onCreate, including each time Home is recreated.
        showNewAppAlert();

    }
	
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			selectedDay = dayOfMonth;
			// monthOfYear is zero-based, so adding 1 gives the calendar month: a pick in March
			// arrives as 2 and is sent as 3.
			selectedMonth = monthOfYear + 1;
			selectedYear = year;
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			datePickerFinished();
		};
	};
	
	public void showNewAppAlert(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);
 
        // set title
        alertDialogBuilder.setTitle("New App Available");
 
        // set dialog message
        alertDialogBuilder
                .setMessage("Would you like to download the new PASKR app?")
                .setPositiveButton("Download Now",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    	// Opens the listing with ACTION_VIEW, and the system chooses the app that
                    	// handles the URI.
                    	Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.paskr.paskr_prototype");
                    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                		startActivity(intent);
                    }
                  })
                .setNegativeButton("No Thanks",null);
 
            AlertDialog alertDialog = alertDialogBuilder.create();
            
            alertDialog.show();
	}
	
	/**
	 * The extras are decimal strings, so month arrives as "3" rather than the int 3.
	 */
	public void datePickerFinished(){
		Intent intent = new Intent(Home.this, TimeCardByEmployee.class);
		intent.putExtra("month", Integer.toString(selectedMonth));
		intent.putExtra("day", Integer.toString(selectedDay));
		intent.putExtra("year", Integer.toString(selectedYear));
		startActivity(intent);
	}
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Returning true consumes the back key, so it neither finishes Home nor returns to the
        // previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
