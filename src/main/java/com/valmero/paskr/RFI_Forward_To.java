/*
 * Drives two requests through one handler. Name_all fetches the contacts, Forward posts the
 * choice, and each worker thread stores the reply in response and then signals the handler with
 * its own message code. The handler parses the shared reply, fills the two parallel lists on the
 * first answer and, on the forward's success, closes the screen with RESULT_OK.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valmero.prefrence.data.PrefrenceData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the project's contacts (rfisubmitto). Tapping one, after a confirmation, forwards the RFI
 * saved in PREF_RFID to that contact (rfipostforward) and returns RESULT_OK once the server
 * accepts it.
 */
public class RFI_Forward_To extends Activity {

	ListView listView;
	/**
	 * Written by whichever worker ran last and read by the handler after that worker's message
	 * arrives.
	 */
	String response, status, message;
	/**
	 * Parallel lists: the name at index i belongs to the contact id at index i.
	 */
	ArrayList<String> Forward_name_array = new ArrayList<String>();
	ArrayList<String> Forward_Id_array = new ArrayList<String>();
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfi_forward_list);

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				AlertDialog alert = new AlertDialog.Builder(RFI_Forward_To.this).create();
				alert.setMessage("Forward this RFI to " + Forward_name_array.get(position) + "?");
				alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The list's adapter is built from Forward_name_array, so a tapped
						// position indexes both lists directly.
						Forward(Forward_Id_array.get(position));
					}
				});
				alert.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alert.show();
			}
		});

		Name_all();
	}

	/** Both requests send the saved login and project; the forward adds the RFI and the contact. */
	private String formData() {
		PrefrenceData objPref = new PrefrenceData();
		// The values are put in the form data as stored, without URL encoding.
		return "gc_login_id=" + objPref.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext())
				+ "&bidid=" + objPref.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
	}

	public void Name_all() {
		progressDialog = ProgressDialog.show(RFI_Forward_To.this, "", "Please wait...");
		final String data = formData();
		new Thread() {
			public void run() {
				// Message 0 tells the handler to treat the reply as the contact list.
				response = Login.getHttpResponse(ConstantClass.RFISubmitTo_url, data);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	public void Forward(String contact_id) {
		progressDialog = ProgressDialog.show(RFI_Forward_To.this, "", "Please wait...");
		// The RFI id is read from preferences at tap time, so it is the one saved when the forward
		// is chosen.
		final String data = formData() + "&rfi_id="
				+ new PrefrenceData().getPrefrenceData(ConstantClass.PREF_RFID, getApplicationContext())
				+ "&contact_id=" + contact_id;
		new Thread() {
			public void run() {
				response = Login.getHttpResponse(ConstantClass.RFIForward_url, data);
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	private void showMessage(String text, final boolean done) {
		AlertDialog alertDialog = new AlertDialog.Builder(RFI_Forward_To.this).create();
		// Touching outside cannot dismiss it, so on success the user must press OK, which is what
		// returns RESULT_OK.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(text);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (done) {
					setResult(RESULT_OK, new Intent());
					finish();
				}
			}
		});
		alertDialog.show();
	}

	/** what 0: the contact list arrived; what 1: the forward's answer arrived. */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each request overwrites progressDialog, so this dismisses the dialog the latest
			// request showed.
			progressDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(response);
				status = obj.getString("Type");
				message = obj.getString("Message");
				// A reply without a "Code" key throws here and ends up as the "Server not found"
				// message.
				obj.getString("Code");

				// A Type other than "ok", "Failed" or "error" only dismisses the progress dialog.
				if (status.equals("Failed") || status.equals("error")) {
					showMessage(message, false);
				} else if (status.equals("ok") && msg.what == 1) {
					// The forward is done: OK then returns to the RFI.
					showMessage(message, true);
				} else if (status.equals("ok")) {
					JSONArray Results = obj.getJSONObject("Payload").getJSONArray("Results");
					// Rows are appended to the lists. Name_all runs once from onCreate, so they
					// start empty.
					for (int n = 0; n < Results.length(); n++) {
						JSONObject jobj = Results.getJSONObject(n);
						Forward_name_array.add(jobj.getString("first_name") + " " + jobj.getString("last_name"));
						Forward_Id_array.add(jobj.getString("contact_id"));
					}
					listView.setAdapter(new ArrayAdapter<String>(RFI_Forward_To.this,
							R.layout.company_list_show, R.id.textname, Forward_name_array));
				}
			} catch (Exception e) {
				System.out.println("Error on forward" + e);
				// Also reached when response is null or not JSON, for example after a failed
				// connection.
				showMessage("Server not found. Please try again", false);
			}
		}
	};
}
