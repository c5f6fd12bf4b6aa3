/*
 * Lets the user pick one site condition for the daily log from seven checkboxes, in the same
 * pattern as the weather screen. The choice is kept in
 * ConstantClass.DAILY_LOGS_SELECT_SITECONDITION, which checks the matching box on open. A click
 * stores that box's code, returns a display text under "SiteCondition" and finishes, so only one
 * value is ever chosen per visit.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class DailyLog_select_site_condition extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailylog_select_site_condition);

		final CheckBox ch_Dry = (CheckBox) this.findViewById(R.id.ch_Dry);

		final CheckBox ch_Inside = (CheckBox) this
				.findViewById(R.id.ch_Inside);
		final CheckBox ch_Himid = (CheckBox) this
				.findViewById(R.id.ch_Himid);
		final CheckBox ch_Muddy = (CheckBox) this
				.findViewById(R.id.ch_Muddy);
		final CheckBox ch_Normal = (CheckBox) this
				.findViewById(R.id.ch_Normal);
		final CheckBox ch_Wet = (CheckBox) this.findViewById(R.id.ch_Wet);

		final CheckBox ch_Windy = (CheckBox) this
				.findViewById(R.id.ch_Windy);

		
		
		
		// At most one box is checked, and the comparison uses the stored code, so "Inside" matches
		// rather than its longer display text. A value matching none of the seven codes leaves
		// every box unchecked.
		if (ConstantClass.DAILY_LOGS_SELECT_SITECONDITION.equals("Dry")) {
			ch_Dry.setChecked(true);
			
		}else if(ConstantClass.DAILY_LOGS_SELECT_SITECONDITION.equals("Inside"))
		{
			ch_Inside.setChecked(true);
			
		}else if(ConstantClass.DAILY_LOGS_SELECT_SITECONDITION.equals("Humid"))
		{
			ch_Himid.setChecked(true);
			
		}
		else if(ConstantClass.DAILY_LOGS_SELECT_SITECONDITION.equals("Muddy"))
		{
			ch_Muddy.setChecked(true);
			
		}
		else if(ConstantClass.DAILY_LOGS_SELECT_SITECONDITION.equals("Normal"))
		{
			ch_Normal.setChecked(true);
			
		}
		else if(ConstantClass.DAILY_LOGS_SELECT_SITECONDITION.equals("Wet"))
		{
			ch_Wet.setChecked(true);
			
		}
		else if(ConstantClass.DAILY_LOGS_SELECT_SITECONDITION.equals("Windy"))
		{
			ch_Windy.setChecked(true);
			
		}
	
		
		
		
		// Each handler writes the shared field before returning, so the next time this screen
		// opens it preselects the same box.
		ch_Dry.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConstantClass.DAILY_LOGS_SELECT_SITECONDITION = "Dry";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("SiteCondition", "Dry");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_Inside.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The stored code and the returned text differ here. The shared field gets
				// "Inside" so the preselection check still matches next time, while the caller
				// receives "Dry Inside/Wet Outside".
				ConstantClass.DAILY_LOGS_SELECT_SITECONDITION = "Inside";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("SiteCondition",
						"Dry Inside/Wet Outside");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_Himid.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// This box stores and returns "Humid", the value the preselection chain tests for
				// it.
				ConstantClass.DAILY_LOGS_SELECT_SITECONDITION = "Humid";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("SiteCondition", "Humid");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_Muddy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConstantClass.DAILY_LOGS_SELECT_SITECONDITION = "Muddy";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("SiteCondition", "Muddy");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_Normal.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConstantClass.DAILY_LOGS_SELECT_SITECONDITION = "Normal";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("SiteCondition", "Normal");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_Wet.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConstantClass.DAILY_LOGS_SELECT_SITECONDITION = "Wet";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("SiteCondition", "Wet");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_Windy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// This Windy code is separate from the weather screen's Windy and is stored only
				// in the site-condition field.
				ConstantClass.DAILY_LOGS_SELECT_SITECONDITION = "Windy";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("SiteCondition", "Windy");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

	
	
	
	}

}
