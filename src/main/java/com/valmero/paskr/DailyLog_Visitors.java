/*
 * Edits the list of visitor types for the current daily log through five checkboxes, backed by the
 * shared list ConstantClass.vistor. On open, each entry in that list checks its matching box. On
 * submit, the checked boxes are rebuilt into a new list and copied into the shared list, and their
 * count is stored and returned to the caller. Leaving without pressing submit changes none of the
 * shared values.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class DailyLog_Visitors extends Activity {
	
	CheckBox ch_Owner,ch_Inspector,ch_Tenant,ch_Engineer,ch_Architect;

	 /**
	  * Scratch list rebuilt on each submit, always in the order Owner, Inspector, Tenant,
	  * Engineer, Architect.
	  */
	 ArrayList<String> select_Visitors_array = new ArrayList<String>() ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailylog_visitors);
		
		ch_Owner =(CheckBox)findViewById(R.id.ch_Owner);
		ch_Inspector =(CheckBox)findViewById(R.id.ch_Inspector);
		ch_Tenant =(CheckBox)findViewById(R.id.ch_Tenant);
		ch_Engineer =(CheckBox)findViewById(R.id.ch_Engineer);
		ch_Architect =(CheckBox)findViewById(R.id.ch_Architect);

		
		
		TextView projectName= (TextView) this.findViewById(R.id.project_name);
		projectName.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		
		TextView show_date= (TextView) this.findViewById(R.id.show_date);
		// The date is shown as month-day-year from the shared daily-log fields.
		show_date.setText(ConstantClass.DAILY_LOGS_MONTH+"-"+ConstantClass.DAILY_LOGS_DAY+"-"+ConstantClass.DAILY_LOGS_YEAR);
		
		Button submit_btn = (Button) this.findViewById(R.id.submit_btn);

		// Entries that match none of the five names are skipped, and a duplicate only checks the
		// same box again.
		for(int i=0;i<ConstantClass.vistor.size();i++)
		{
			
		
	    String Visitor = ConstantClass.vistor.get(i);
			
		
			if (Visitor.equals("Owner")) {
				ch_Owner.setChecked(true);
				
			}else if(Visitor.equals("Inspector"))
			{
				ch_Inspector.setChecked(true);
				
			}else if(Visitor.equals("Tenant"))
			{
				ch_Tenant.setChecked(true);

			}
			else if(Visitor.equals("Engineer"))
			{
				ch_Engineer.setChecked(true);

			}
			else if(Visitor.equals("Architect"))
			{
				ch_Architect.setChecked(true);

			}
			
			
		}
		
		
		
	
	
		submit_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Cleared first so that a repeated submit does not append to the previous run.
				select_Visitors_array.clear();
				
				if (ch_Owner.isChecked()) {
					

					select_Visitors_array.add("Owner");
					
				}
				if (ch_Inspector.isChecked()) {
										select_Visitors_array.add("Inspector");
					
				}
				if (ch_Tenant.isChecked()) {
					
										select_Visitors_array.add("Tenant");

				}
				if (ch_Engineer.isChecked()) {
					
										select_Visitors_array.add("Engineer");

				}
				if (ch_Architect.isChecked()) {
					
										select_Visitors_array.add("Architect");

				}
				
				System.out.println("total visitors+"+select_Visitors_array.size());
				
				
				
				// Example: with Owner and Engineer checked, the shared list becomes [Owner,
				// Engineer], and both DAILY_LOGS_VISITORS and the returned extra become "2".
				ConstantClass.vistor.clear();
				ConstantClass.vistor.addAll(select_Visitors_array);
				
				ConstantClass.DAILY_LOGS_VISITORS = String.valueOf(select_Visitors_array.size());
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra("Select_visitorsback",String.valueOf(select_Visitors_array.size()));
				setResult(RESULT_OK, returnIntent);
				finish();
				
			}
			
			
		});
	
		
	}

}
