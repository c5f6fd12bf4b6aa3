/*
 * Shows a project name and a month/day/year date taken from the launching intent, and prefills an
 * edit box with the passed text. On submit it hides the keyboard and returns the edited text to
 * the caller under "comment" with RESULT_OK. The incoming "position" is returned unchanged, so the
 * caller can match the comment to the row it came from.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TimeByEmployeeAddComment extends Activity{	
	EditText EnterTask;
	String passedPosition;
	String passedText;
	String selectedDay;
	String selectedMonth;
	String selectedYear;
	
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timecard_commit);	
	
		// Assumes the launching intent has extras, because getExtras() returns null otherwise. The
		// position is never interpreted here; it is only echoed back in the result.
		passedPosition=getIntent().getExtras().getString("position");
		passedText=getIntent().getExtras().getString("text");
		
		
		System.out.println("Passed position: "+passedPosition);

		final Button buttonSubmit=(Button)findViewById(R.id.submit_btn);
		final TextView selectedPOTextView=(TextView)findViewById(R.id.project_name);			
		
		selectedPOTextView.setText(getIntent().getExtras().getString("project"));
		
		final TextView selectedDateTextView=(TextView)findViewById(R.id.show_date);			
		selectedDay=getIntent().getExtras().getString("day");
		selectedMonth=getIntent().getExtras().getString("month");
		selectedYear=getIntent().getExtras().getString("year");
		
		// Shown as month/day/year; for example, month "3" and day "7" give "3/7/" followed by the
		// year string.
		selectedDateTextView.setText(selectedMonth+"/"+selectedDay+"/"+selectedYear);
		
	EnterTask=(EditText)findViewById(R.id.EnterTask);
	EnterTask.setText(passedText);
		

	buttonSubmit.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) 
		{
			// Runs before finish() so focus is cleared and the soft keyboard is dismissed while
			// this window is still current.
			hideKeyboard();

			Intent returnIntent = new Intent();
			System.out.println("Comment was....."+EnterTask.getText());
			returnIntent.putExtra("comment",EnterTask.getText().toString());
			returnIntent.putExtra("position",passedPosition);
			
			// setResult must come before finish() so the caller's onActivityResult receives
			// RESULT_OK together with the comment and position.
			setResult(RESULT_OK,returnIntent);
			finish();		
			
		}
	});

	
	
	}

	
	  /**
	   * Does nothing when no view has focus; otherwise it hides the keyboard using the focused
	   * view's window token.
	   */
	  private void hideKeyboard() {   
		    // Only hide the keyboard if some view has focus
		    View view = this.getCurrentFocus();
		    if (view != null) {
		        view.clearFocus();
		        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		}
}
