/*
 * Maps four check boxes to fixed labels by index, so ids[i] stands for values[i]. The two arrays
 * must stay the same length and in the same order.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/**
 * Single-choice screen for precipitation. Tapping any box stores the value in
 * DAILY_LOGS_PRECIPITATION (which DailyLog_SiteCondition returns and DailyLog_Edit sends), returns
 * it as "Select_Precipitation" and closes.
 */
public class DailyLog_Precipitation extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailylog_precipitation_choice);

		final int[] ids = { R.id.ch_none, R.id.ch_light, R.id.ch_moderate, R.id.ch_heavy };
		final String[] values = { "None", "Light", "Moderate", "Heavy" };

		for (int i = 0; i < ids.length; i++) {
			final String value = values[i];
			CheckBox box = (CheckBox) this.findViewById(ids[i]);

			// The box whose value equals the stored precipitation is pre-checked.
			if (ConstantClass.DAILY_LOGS_PRECIPITATION.equals(value)) {
				box.setChecked(true);
			}

			box.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The shared value is written before returning, so it is current even if the
					// caller ignores the result.
					ConstantClass.DAILY_LOGS_PRECIPITATION = value;

					Intent returnIntent = new Intent();
					returnIntent.putExtra("Select_Precipitation", value);
					setResult(RESULT_OK, returnIntent);
					finish();

				}
			});
		}

	}

}
