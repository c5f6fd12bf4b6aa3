/*
 * Lets the user pick one weather condition for the daily log from nine checkboxes. The current
 * choice is held as text in ConstantClass.DAILY_LOGS_WEATHERCONDITION and checks its box on open.
 * A click on any box writes that box's label to the shared field, returns the same label under
 * "Select_Weather" and closes the screen, so the boxes act as a single choice.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class DailyLog_Weather_condition extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailylog_weather_condition);
		
		
		
		final CheckBox ch_cloudy = (CheckBox) this
				.findViewById(R.id.ch_cloudy);
		final CheckBox ch_High = (CheckBox) this.findViewById(R.id.ch_High);
		final CheckBox ch_hurricane = (CheckBox) this
				.findViewById(R.id.ch_hurricane);
		final CheckBox ch_Lightening = (CheckBox) this
				.findViewById(R.id.ch_Lightening);
		final CheckBox ch_rain = (CheckBox) this
				.findViewById(R.id.ch_rain);
		final CheckBox ch_snow = (CheckBox) this
				.findViewById(R.id.ch_snow);
		final CheckBox ch_sunny = (CheckBox) this
				.findViewById(R.id.ch_sunny);
		final CheckBox ch_tornado = (CheckBox) this
				.findViewById(R.id.ch_tornado);
		final CheckBox ch_windy = (CheckBox) this
				.findViewById(R.id.ch_windy);

		
		
		
		
		// The else-if chain checks at most one box, and a stored value matching none of the nine
		// labels leaves every box unchecked. Each label compared here must match the string its
		// click handler stores exactly, including "Lightening" and "High Wind".
		if (ConstantClass.DAILY_LOGS_WEATHERCONDITION.equals("Cloudy")) {
			ch_cloudy.setChecked(true);
			
		}else if(ConstantClass.DAILY_LOGS_WEATHERCONDITION.equals("High Wind"))
		{
			ch_High.setChecked(true);
			
		}else if(ConstantClass.DAILY_LOGS_WEATHERCONDITION.equals("Hurricane"))
		{
			ch_hurricane.setChecked(true);
			
		}
		else if(ConstantClass.DAILY_LOGS_WEATHERCONDITION.equals("Lightening"))
		{
			ch_Lightening.setChecked(true);
			
		}
		else if(ConstantClass.DAILY_LOGS_WEATHERCONDITION.equals("Rain"))
		{
			ch_rain.setChecked(true);
			
		}
		else if(ConstantClass.DAILY_LOGS_WEATHERCONDITION.equals("Snow"))
		{
			ch_snow.setChecked(true);
			
		}
		else if(ConstantClass.DAILY_LOGS_WEATHERCONDITION.equals("Sunny"))
		{
			ch_sunny.setChecked(true);
			
		}
		else if(ConstantClass.DAILY_LOGS_WEATHERCONDITION.equals("Tornado"))
		{
			ch_tornado.setChecked(true);
			
		}
		
		else if(ConstantClass.DAILY_LOGS_WEATHERCONDITION.equals("Windy"))
		{
			ch_windy.setChecked(true);
			
		}
		
		
		
		
		
		// The click alone decides the value, not the box's new checked state: clicking the
		// already-checked Cloudy box still stores and returns "Cloudy" and closes the screen.
		ch_cloudy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConstantClass.DAILY_LOGS_WEATHERCONDITION = "Cloudy";

				// The shared field is written before the result Intent is built, so it holds the
				// choice even if the caller ignores the result.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("Select_Weather", "Cloudy");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_High.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The stored and returned text is "High Wind", which is the string the
				// preselection chain compares for this box.
				ConstantClass.DAILY_LOGS_WEATHERCONDITION = "High Wind";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("Select_Weather", "High Wind");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_hurricane.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConstantClass.DAILY_LOGS_WEATHERCONDITION = "Hurricane";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("Select_Weather", "Hurricane");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_Lightening.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// "Lightening" is stored exactly as spelled here, and the preselection chain tests
				// the same spelling.
				ConstantClass.DAILY_LOGS_WEATHERCONDITION = "Lightening";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("Select_Weather", "Lightening");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_rain.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConstantClass.DAILY_LOGS_WEATHERCONDITION = "Rain";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("Select_Weather", "Rain");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_snow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConstantClass.DAILY_LOGS_WEATHERCONDITION = "Snow";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("Select_Weather", "Snow");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_sunny.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConstantClass.DAILY_LOGS_WEATHERCONDITION = "Sunny";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("Select_Weather", "Sunny");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		ch_tornado.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConstantClass.DAILY_LOGS_WEATHERCONDITION = "Tornado";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("Select_Weather", "Tornado");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		// This Windy value lives only in the weather field; the site-condition screen keeps its
		// own Windy value in a separate shared field.
		ch_windy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConstantClass.DAILY_LOGS_WEATHERCONDITION = "Windy";

				Intent returnIntent = new Intent();
				returnIntent.putExtra("Select_Weather", "Windy");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});
	
	}

}
