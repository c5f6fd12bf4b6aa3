/*
 * Saves and reads string values by key in the app's private SharedPreferences file named PREF,
 * printing any exception instead of throwing it.
 */
package com.valmero.prefrence.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefrenceData {

	
	// ---------------------------------------- Save string in preferences
	// ----------------------------------------------
	public boolean savePrefrenceData(String key, String data, Context context) {
		boolean saveBoolean = false;
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("PREF", 0)
					.edit();
			editor.putString(key, data);
			// commit writes synchronously, but its result is not checked, so true only means no
			// exception was thrown.
			editor.commit();
			saveBoolean = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return saveBoolean;

	}

	// ---------------------------------------- Get string from preferences
		// ---------------------------------------------
	public String getPrefrenceData(String key,Context context) {
		String getString = "N/A";
		try {
			SharedPreferences prefs = context.getSharedPreferences("PREF", 0);
			// A missing key yields an empty string; N/A is returned only if an exception occurs
			// first.
			getString = prefs.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getString;

	}
}
