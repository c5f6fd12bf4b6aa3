/*
 * Reuses DailyLog_POCostCodes' screen and arrays for purchases. getHttpResponse fetches the
 * project's codes into response. show_data marks arrayCheckmarks from the passed codes and then
 * hands over to the parent's show_data. The button turns the checked rows into the result. The
 * three parent arrays are read as parallel lists indexed by row.
 */
package com.valmero.paskr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Multi-select of the purchase's project cost codes: DailyLog_POCostCodes' list (expenses type 6)
 * for the "bidid" extra, with the codes passed in "codes" pre-checked. The button returns the
 * whole selection as "codes", each a JSON object {division_id, cost_item} as text, which
 * PurchasesMain merges by division_id.
 */
public class PurchasesCostCodes extends DailyLog_POCostCodes {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// buttonNext is used right after the parent's onCreate, so the listener is attached only
		// once the parent has set up the screen, replacing any listener the parent gave it.
		super.onCreate(savedInstanceState);

		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<String> codes = new ArrayList<String>();
				try {
					for (int i = 0; i < arrayCheckmarks.size(); i++) {
						// Row i is selected when arrayCheckmarks holds "1" at i; arrayDivisionIds
						// and arrayCostNames give the same row's id and name.
						if (arrayCheckmarks.get(i).equals("1")) {
							JSONObject code = new JSONObject();
							code.put("division_id", arrayDivisionIds.get(i));
							code.put("cost_item", arrayCostNames.get(i));
							codes.add(code.toString());
						}
					}
				} catch (Exception e) {
					// An exception ends the loop early, and the codes gathered before it are still
					// returned with RESULT_OK.
					System.out.println("Error in purchases cost codes..." + e);
				}
				Intent intent = new Intent();
				intent.putExtra("codes", codes);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/** Checks the codes the purchase already has before the list is shown. */
	@Override
	public void show_data() {
		ArrayList<String> passed = getIntent().getStringArrayListExtra("codes");
		// The null test sits in the loop condition, so a missing "codes" extra leaves every row
		// unchecked.
		for (int p = 0; passed != null && p < passed.size(); p++) {
			try {
				// Matching uses division_id alone. {"division_id":"12","cost_item":"Framing"}
				// checks the first row whose id is "12", and its cost_item is ignored; an unknown
				// id gives -1 and checks nothing.
				int i = arrayDivisionIds.indexOf(new JSONObject(passed.get(p)).getString("division_id"));
				if (i >= 0) {
					arrayCheckmarks.set(i, "1");
				}
			} catch (Exception e) {
				System.out.println("Error in passed cost code..." + e);
			}
		}
		// Called after the marks are set so that the parent renders the pre-checked rows.
		super.show_data();
	}

	/** The cost codes of the purchase's project ("bidid" extra), not of PREF_BIDID. */
	@Override
	public void getHttpResponse() {
		try {
			String userid = new PrefrenceData().getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());

			URL url = new URL(ConstantClass.server_url + "/mobile/api/expenses/index.cfm");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

			System.out.println("------ Calling expenses cost codes in purchases cost codes -------");

			// A missing "bidid" extra makes encode throw, the catch below only prints it, and
			// response keeps its earlier value.
			wr.write("gc_login_id=" + URLEncoder.encode(userid, "UTF-8")
					+ "&bidid=" + URLEncoder.encode(getIntent().getStringExtra("bidid"), "UTF-8")
					+ "&type=6");
			wr.flush();
			StringBuffer answer = new StringBuffer();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				answer.append(line);
			}
			wr.close();
			rd.close();

			// response is the inherited field the rest of the screen reads once this returns.
			response = answer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
