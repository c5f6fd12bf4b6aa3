/*
 * Shows the daily log's project name and date plus four counts (contractors, equipment, employees,
 * others), each taken as the size of a saved list in ConstantClass. Tapping a row opens that
 * category's child screen. When the child returns RESULT_OK, onActivityResult re-reads the
 * matching list's size and ignores the returned Intent, so the count always reflects the shared
 * list. Submit finishes with RESULT_OK and an empty Intent.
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
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DailyLog_PresentSiteV2 extends Activity
{

	/**
	 * Each label shows a ConstantClass list size in parentheses; for example, three saved
	 * contractors show "(3)".
	 */
	TextView textContractors,textEquipment,textEmployees,textOthers;
	String Select_subconstructback,Select_others,Select_visitorsback,Select_employee;
	String status,message,code;
	private int Recordcount;
	String response,daily_year,daily_month,daily_day,daily_bidid;
	ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_logs_presentsite_v2);

		Button ok=(Button)findViewById(R.id.submit_btn);

		TextView tv_loc=(TextView)findViewById(R.id.project_name);
		tv_loc.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		TextView tv_date=(TextView)findViewById(R.id.show_date);
		tv_date.setText(ConstantClass.DAILY_LOGS_MONTH+"-"+ConstantClass.DAILY_LOGS_DAY+"-"+ConstantClass.DAILY_LOGS_YEAR);


		RelativeLayout RlContractors=(RelativeLayout)findViewById(R.id.rl_contractors);
		RelativeLayout RlOthers=(RelativeLayout)findViewById(R.id.rl_other);
		RelativeLayout RlEquipment=(RelativeLayout)findViewById(R.id.rl_equipment);
		RelativeLayout RlEmployees=(RelativeLayout)findViewById(R.id.rl_employees);
		textContractors=(TextView)findViewById(R.id.text_contractors);
		textOthers=(TextView)findViewById(R.id.text_others);
		textEquipment=(TextView)findViewById(R.id.text_equipment);
		textEmployees=(TextView)findViewById(R.id.text_employees);

		// Counts are read when the screen is created, so they show whatever the lists held before
		// this activity started.
		textContractors.setText("("+ConstantClass.arraySavedContractors.size()+")");
		textEquipment.setText("("+ConstantClass.arraySavedEquipment.size()+")");
		textEmployees.setText("("+ConstantClass.arraySavedEmployees.size()+")");
		textOthers.setText("("+ConstantClass.arraySavedOthers.size()+")");




		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				PaskrLog.addText("DailyLog_PresentSite v2 pressed submit",getApplicationContext());
				Intent data=new Intent();
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});

		// Request codes: 1 contractors, 2 equipment, 3 employees, 4 others; onActivityResult must
		// use the same mapping.
		RlContractors.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(v.getContext(),DailyLog_ContractorsV2.class);
				startActivityForResult(intent, 1);

			}
		});

		RlEquipment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(v.getContext(),DailyLog_Equipment.class);
				startActivityForResult(intent, 2);		
			}
		});

		RlEmployees.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(v.getContext(),DailyLog_EmployeesV2.class);
				startActivityForResult(intent, 3);		
			}
		});


		RlOthers.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(v.getContext(),DailyLog_OthersV2.class);
				startActivityForResult(intent, 4);		
			}
		});

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{


		// Only RESULT_OK refreshes a count. If a child changes its list and returns any other
		// result, the label keeps the old size until the screen is recreated.
		if (requestCode == 1) 
		{
			if (resultCode == RESULT_OK) 
			{
				textContractors.setText("("+ConstantClass.arraySavedContractors.size()+")");

			}
		}

		if (requestCode == 2) 
		{
			if (resultCode == RESULT_OK) 
			{
				textEquipment.setText("("+ConstantClass.arraySavedEquipment.size()+")");				
			}
		}

		if (requestCode == 3) 
		{
			if (resultCode == RESULT_OK) 
			{
				textEmployees.setText("("+ConstantClass.arraySavedEmployees.size()+")");				
			}
		}

		if (requestCode == 4) 
		{
			if (resultCode == RESULT_OK) 
			{
				textOthers.setText("("+ConstantClass.arraySavedOthers.size()+")");				
			}
		}

	}




	/**
	 * True only when a non-null active network is connected or connecting.
	 */
	public boolean CheckInetenetConnection()
	{

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting())
		{
			return true;
		}
		return false;
	}

	/**
	 * The warning ignores touches outside it; its OK listener is empty, so the button only closes
	 * the dialog.
	 */
	public void Internet_alert()
	{

		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(DailyLog_PresentSiteV2.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		alertDialog.show();
	
	}

}
