package com.valmero.paskr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Version 2 "new RFI" form: RFI_Add's form, pickers, validation, photos and replies, plus a cost
 * code picked with RFI_VersionTwoChoose. The save sends the ids of specification, drawing and
 * cost code (the pickers return them only in version 2) with vnum 2 under the lower-case "data"
 * key, as RFI_New_Request does for version 2.
 */
public class RFI_AddVersionTwo extends RFI_Add {

	TextView Text_cost;
	String specificationID = "", drawingID = "", costCodeID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Text_cost = (TextView) findViewById(R.id.Text_cost);
		RelativeLayout rel_cost = (RelativeLayout) findViewById(R.id.rel_cost);
		rel_cost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(arg0.getContext(), RFI_VersionTwoChoose.class);
				in.putExtra("type", "cost");
				startActivityForResult(in, 5);
			}
		});
	}

	/**
	 * RFI_Add's onCreate sets its own layout; this form shows the same views plus the cost code
	 * row.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.rfi_add_version_two);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request code 1 is shared by the pickers; only specification and drawing return an id.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && intent != null) {
			if (intent.hasExtra("specification")) {
				specificationID = intent.getStringExtra("specification");
			}
			if (intent.hasExtra("drawing")) {
				drawingID = intent.getStringExtra("drawing");
			}
		}
		if (requestCode == 5 && resultCode == Activity.RESULT_OK && intent != null) {
			costCodeID = intent.getStringExtra("cost");
			Text_cost.setText(intent.getStringExtra("display"));
		}
	}

	@Override
	public void getHttpResponse_send() {
		try {
			URL url = new URL(ConstantClass.RFIUpdate_url);

			System.out.println("------ Calling rfi_add version two -------");

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());

			PrefrenceData prefrenceData = new PrefrenceData();
			String Bid_id = prefrenceData.getPrefrenceData(
					ConstantClass.PREF_BIDID, getApplicationContext());
			String LoginUserId = prefrenceData.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());

			JSONObject objInputParams = new JSONObject();
			// Photos are posted after the save, against the rfi_id of the reply.
			objInputParams.put("photo", new JSONArray());
			objInputParams.put("copy_to", new JSONArray(ConstantClass.RFI_whocopy_Id_array));
			objInputParams.put("bid_id", Bid_id);
			objInputParams.put("rfi_id", "");
			objInputParams.put("submitted_to", ConstantClass.RFI_SubmitTo_Id_array.size() == 0
					? "" : ConstantClass.RFI_SubmitTo_Id_array.get(0));
			objInputParams.put("date_required", mDateDisplay.getText().toString());
			objInputParams.put("subject", editext_subject.getText().toString());
			objInputParams.put("specification", specificationID);
			objInputParams.put("drawing", drawingID);
			objInputParams.put("cost_code", costCodeID);
			objInputParams.put("discipline", editext_discipline.getText().toString());
			objInputParams.put("requested_info", edit_description.getText().toString());

			JSONObject objData = new JSONObject();
			objData.put("rfi", objInputParams);

			List<Pair> append = new ArrayList<Pair>(3);
			append.add(new Pair("gc_login_id", LoginUserId));
			append.add(new Pair("vnum", "2"));
			append.add(new Pair("data", objData.toString()));

			StringBuilder query = new StringBuilder();
			for (Pair pair : append) {
				if (query.length() > 0)
					query.append("&");
				query.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
				query.append("=");
				query.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
			}
			wr.write(query.toString());
			wr.flush();

			StringBuffer buffer = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				buffer.append(line);
			}

			wr.close();
			br.close();

			ResponseSendJson = buffer.toString();

			System.out.println("The response rfi_add version two is....." + ResponseSendJson);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
