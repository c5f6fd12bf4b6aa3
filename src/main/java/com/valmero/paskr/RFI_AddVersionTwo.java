/*
 * Extends RFI_Add by swapping in a layout with a cost-code row, collecting three picker ids in
 * onActivityResult, and rewriting the parameters just before RFI_Add's getQuery encodes them. The
 * ids are kept as fields between the pickers' results and the save, so the save sends whatever was
 * last picked.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version 2 "new RFI" form: RFI_Add's form, pickers, validation, photos and replies, plus a cost
 * code picked with RFI_VersionTwoChoose. The save sends the ids of specification, drawing and
 * cost code (the pickers return them only in version 2) with vnum 2 under the lower-case "data"
 * key, as RFI_New_Request does for version 2.
 */
public class RFI_AddVersionTwo extends RFI_Add {

	TextView Text_cost;
	/**
	 * Start empty, so a field never picked is sent as "".
	 */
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
				// Request code 5 keeps the cost picker apart from request code 1, which the other
				// pickers share.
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
		// layoutResID is ignored, so every call, including RFI_Add's own, loads the version-two
		// layout.
		super.setContentView(R.layout.rfi_add_version_two);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// RFI_Add handles its own results first; this override only records the ids beside them.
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
			// "cost" carries the id that is saved; "display" is only the label shown in the row.
			costCodeID = intent.getStringExtra("cost");
			Text_cost.setText(intent.getStringExtra("display"));
		}
	}

	/**
	 * RFI_Add's save with version 2's fields: vnum 2, the RFI under the lower-case "data" key, and
	 * its specification, drawing and cost code by id.
	 */
	@Override
	String getQuery(List<Pair> params) throws UnsupportedEncodingException {
		List<Pair> version2 = new ArrayList<Pair>(3);
		// Only the first two parameters are used. The first is passed as is, vnum follows it, and
		// any entries after the second are dropped.
		version2.add(params.get(0));
		version2.add(new Pair("vnum", "2"));
		try {
			// Expects the second parameter to hold the RFI JSON with an "rfi" object, into which
			// the three ids are written.
			JSONObject objData = new JSONObject(params.get(1).second.toString());
			objData.getJSONObject("rfi").put("specification", specificationID).put("drawing", drawingID)
					.put("cost_code", costCodeID);
			version2.add(new Pair("data", objData.toString()));
		} catch (JSONException e) {
			// When that JSON cannot be parsed or lacks "rfi", the original text is still sent
			// under "data" with vnum 2, but without the ids.
			version2.add(new Pair("data", params.get(1).second));
		}
		return super.getQuery(version2);
	}
}
