/*
 * Edits the comment of one cost-code entry for one employee. The entry's index comes as the
 * CostCommitID string extra and the employee id as EmployeeIdID. Submit writes the text into
 * ConstantClass.Arry_cost_code_comment and rebuilds that employee's entries in
 * cost_code_comment_map from the whole array.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TimeCard_commit extends Activity{
	
	int commitiD;
	EditText EnterTask;
	String EmployeeIdID;
	
	public void onCreate(Bundle savedInstanceState)
    {
       
		super.onCreate(savedInstanceState);

		setContentView(R.layout.timecard_commit);
		
		// A missing or non-numeric CostCommitID makes parseInt throw before the screen is shown.
		commitiD = Integer.parseInt((getIntent().getStringExtra("CostCommitID")));
		EmployeeIdID = getIntent().getStringExtra("EmployeeIdID");
		
		Button submitbtn=(Button)findViewById(R.id.submit_btn);
		
		TextView title_Txt = (TextView) findViewById(R.id.project_name);
	  	   title_Txt.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
	  	   
	  	 TextView day_txt = (TextView) findViewById(R.id.show_date);
	  	 day_txt.setText(ConstantClass.DAILY_LOGS_MONTH+"-"+ConstantClass.DAILY_LOGS_DAY+"-"+ConstantClass.DAILY_LOGS_YEAR);
	  	  
	  	 EnterTask = (EditText) findViewById(R.id.EnterTask);
	  	 EnterTask.setText(ConstantClass.Arry_cost_code_comment[commitiD]);
	  	 
	  	 
		 submitbtn.setOnClickListener(new View.OnClickListener(){

			 
	 			public void onClick(View v) {
	 				
	 				
	 					ConstantClass.Arry_cost_code_comment[commitiD] = EnterTask.getText().toString();
	 					
	 					// Removes the employee's old comments, then re-adds every array entry in
	 					// index order, including those not edited here.
	 					ConstantClass.cost_code_comment_map.removeAll(EmployeeIdID);
	 					
	 					for(int i = 0;i<ConstantClass.Arry_cost_code_comment.length;i++)
	 					{
	 						ConstantClass.cost_code_comment_map.put(EmployeeIdID,ConstantClass.Arry_cost_code_comment[i]);
	 					}
	 					finish();
	 			}});
		 
		 
	}

}
