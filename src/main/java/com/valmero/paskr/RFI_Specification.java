/*
 * Lists the specifications of the current bid and returns the one the user taps to the activity
 * that started it. The flow matches the other RFI screens: a connectivity check, a POST on a
 * worker thread that fills response, and a main-thread handler that parses Results into
 * specification_name_array. When rfiVersion is 2, the handler also fills arraySpecificationID,
 * index for index. show_data snapshots the row count and sets a fresh ImageAdapter. Tapping a
 * row's checkbox stores the name in ConstantClass.RFI_Specification_array, puts it, and the ID in
 * version 2, into a result intent, and finishes.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RFI_Specification extends Activity {

	ListView listView;

	ProgressDialog progressDialog;

	ArrayList<String> specification_name_array = new ArrayList<String>();

	/**
	 * One flag per row, allocated by show_data and read by getView to set each checkbox.
	 */
	private boolean[] thumbnailsselection;
	/**
	 * Row count handed to the adapter; it changes only when show_data runs, not when the list
	 * grows.
	 */
	private int count;

	int inloop = 0;
	String status;
	protected static String Get_User_Id;
	int changeMethod = 0;
	String message, code, response;

	int SCREEN_WIDTH;

	Button btnLoadMore;
	private int Recordcount;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfi_specification);
		
		// Both lists are cleared so that their indexes line up with the rows built from this load
		// only.
		specification_name_array.clear();
		arraySpecificationID.clear();
		  listView = (ListView) findViewById(R.id.list);
		 

		if (CheckInetenetConnection()) { // Checking the inter net connecction.
			Name_all(); // load the specification list
		} else {
			Internet_alert();
		}
	}

	public boolean CheckInetenetConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();

		if (info != null && info.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog
				.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		alertDialog.show();

	}

	public void Name_all() {
		progressDialog = ProgressDialog.show(RFI_Specification.this, "",
				"Please wait...");

		new Thread() {
			public void run() {
				getHttpResponse();
				// Sent even after a failed request, so the handler always runs and closes the
				// dialog; a null response then fails in the JSON parse.
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	public void getHttpResponse() {
		try {
			URL url = new URL(ConstantClass.RFISpecification_url);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());

			PrefrenceData prefrenceData = new PrefrenceData();
			String LoginUser_id = prefrenceData.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			String BidId = prefrenceData.getPrefrenceData(
					ConstantClass.PREF_BIDID, getApplicationContext());
			// The body carries the login id, bid id and version, e.g.
			// gc_login_id=5&bidid=12&vnum=2, with no RFI id.
			String data = "gc_login_id=" + LoginUser_id + "&bidid=" + BidId
					+ "&vnum=" + ConstantClass.rfiVersion;
			wr.write(data);
			wr.flush();

			// Get the response
			StringBuffer answer = new StringBuffer();
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				answer.append(line);
			}
			wr.close();
			rd.close();

			System.out.println("Response++" + answer.toString());
			response = answer.toString();
		} catch (Exception e) {

			try {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	private Handler handler = new Handler() // handles the response once the loading thread is done
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();

			try {

				JSONObject jsonobj = new JSONObject(response);
				status = jsonobj.getString("Type");
				message = jsonobj.getString("Message");
				code = jsonobj.getString("Code");

				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// On failure the list is rebuilt from whatever names are held (none after
				// onCreate's clear), and then the server message is shown.
				if (status.equals("Failed") || status.equals("error")) {
					runOnUiThread(new Runnable() {
						public void run() {
							Recordcount = 0;
							show_data();
							AlertDialog alertDialog = new AlertDialog.Builder(
									RFI_Specification.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});

							alertDialog.show();
						}
					});
				} else {

					JSONObject jsonobj1 = jsonobj.getJSONObject("Payload");
					JSONArray jsonary = jsonobj1.getJSONArray("Results");
					Recordcount = Integer.parseInt(jsonobj1
							.getString("recordcount"));
					System.out.println("Record count++" + Recordcount);
					
					String specification_name;
					String spec_ID;
					

					// Each result must have "spec", and in version 2 also "specification_id"; a
					// missing key throws and shows the generic alert. The IDs are added only in
					// version 2, so the two lists stay aligned only there.
					for (int i = 0; i < jsonary.length(); i++) {

						JSONObject jsonObject1 = jsonary.getJSONObject(i);

						specification_name = jsonObject1.getString("spec");
						specification_name_array.add(specification_name);
						
						if(ConstantClass.rfiVersion == 2){
							spec_ID = jsonObject1.getString("specification_id");
							arraySpecificationID.add(spec_ID);
						}
						System.out.println("Specification+++++++++" +specification_name_array);
					}
					
					
					// Any Type other than Failed, error or ok fills the arrays but never shows
					// them.
					if (status.equals("ok")) {
						show_data();
					}
                      

				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);
				AlertDialog alertDialog = new AlertDialog.Builder(
						RFI_Specification.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show();

			}
		}

	};

	/**
	 * The adapter reads count, not the list size, so this must be called again after the list
	 * changes. removeAllViewsInLayout clears the old rows before the new adapter is attached.
	 */
	public void show_data() {
		count = specification_name_array.size();
		System.out.println("specification_name+++++" + count);
		thumbnailsselection = new boolean[count];
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this));
	}

	

	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		LayoutInflater mInflater;

		public ImageAdapter(Context c) {
			mContext = c;

		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_rfi_drawing, null);
				holder.textname = (TextView) convertView
						.findViewById(R.id.textname);
				holder.textcompany = (TextView) convertView
						.findViewById(R.id.textcompany);
				holder.check1 = (CheckBox) convertView.findViewById(R.id.check1);
					

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each view's id is set to its row position, so the click listener can recover the row
			// from the checkbox alone.
			holder.textname.setId(position);
			holder.textcompany.setId(position);
			holder.check1.setId(position);
			holder.textname.setText(specification_name_array.get(position));
			holder.check1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					
					// Example: tapping the checkbox on row 2 yields id 2, which selects index 2 of
					// both lists.
					int id = ((CheckBox) v).getId();
					
					
					// Cleared first so the shared static list holds only the latest choice.
					ConstantClass.RFI_Specification_array.clear();
					ConstantClass.RFI_Specification_array
							.add(specification_name_array.get(id));

					System.out.println("Storing RFI_Specification_array ......"
							+ specification_name_array.get(id));

					Intent data = new Intent();
					data.putExtra("Select_specification",
							specification_name_array.get(id));
					
					// The ID extra is added only in version 2, the only version that fills
					// arraySpecificationID.
					if(ConstantClass.rfiVersion == 2){
						data.putExtra("specification",
								arraySpecificationID.get(id));
					}
					// RESULT_OK and finish return the extras to the caller's onActivityResult when
					// this screen was started for a result.
					setResult(RESULT_OK, data);
					finish();
				}
			});
			holder.id = position;
			// Rows are recycled, so the checked state must be reset from the flags on every bind.
			holder.check1.setChecked(thumbnailsselection[position]);
			return convertView;
		}

	}
	/**
	 * Holds specification IDs in the same order as specification_name_array; it is filled only
	 * when rfiVersion is 2.
	 */
	ArrayList<String> arraySpecificationID = new ArrayList<String>();
	
	/**
	 * Caches a row's views in the row's tag so recycled rows skip findViewById; id records the
	 * bound position.
	 */
	class ViewHolder {
		TextView textname;
		TextView textcompany;
		
		CheckBox check1;
		int id;
	}
	
	

}
