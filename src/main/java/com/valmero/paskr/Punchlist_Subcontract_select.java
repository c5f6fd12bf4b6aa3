/*
 * Lets the user pick one subcontractor for a punchlist from a list fetched over HTTP. onCreate
 * checks connectivity, and if online, Name_all shows a progress dialog and runs getHttpResponse on
 * a background thread. getHttpResponse posts the stored login id and bid id and keeps the raw
 * reply in response. The thread then messages handler, which dismisses the dialog, parses the JSON
 * into the parallel Subconstructor_Id_array and Subcompanyname_array lists, and calls show_data to
 * bind ImageAdapter. Tapping a row's checkbox writes the chosen id and name into ConstantClass's
 * shared lists, returns the name as the activity result and finishes.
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

public class Punchlist_Subcontract_select extends Activity {

	
	/**
	 * Parallel lists: index i of each holds the id and company name of the same result row.
	 */
	ArrayList<String> Subconstructor_Id_array = new ArrayList<String>();
	ArrayList<String> Subcompanyname_array = new ArrayList<String>();
	ListView listView;
	private int count;
	protected static String Get_User_Id;
	
	/**
	 * Holds one flag per row. show_data sizes it, and getView reads it to set each checkbox.
	 */
	private boolean[] thumbnailsselection;
	ProgressDialog progressDialog;

	String daily_day, daily_month, daily_year, daily_bidid, response, status,code,message;
	
	/**
	 * Set from the reply's recordcount, or to 0 on failure. The list length comes from the arrays,
	 * not from this value.
	 */
	private int Recordcount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punchlist_subconstruct_select);

		
		// Cleared before the fetch, so the lists hold only rows from this screen's own reply.
		Subcompanyname_array.clear();
		Subconstructor_Id_array.clear();
		
		listView = (ListView) findViewById(R.id.list);
		
		// When offline, only an alert is shown, and the list stays unbound.
		if (CheckInetenetConnection()) {
			// Code when Internet connection is available
			Name_all();
		} else {
			// Code When Internet Connection is not available
			Internet_alert();
		}		
	}
	
	public boolean CheckInetenetConnection() {		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// isConnectedOrConnecting treats a connection that is still being set up as available.
		if (ni != null && ni.isConnectedOrConnecting()) {
			return true;
		} else
			return false;
	}
	
	public void Internet_alert() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setCanceledOnTouchOutside(false);
		alert.setMessage(" Please check your internet connection. Please try again ");
		// OK only dismisses the dialog, which leaves the user on the empty list.
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alert.show();
	}
	
	public void Name_all() {
		// handler dismisses this dialog, and handler runs after getHttpResponse returns, whether
		// the request succeeded or not.
		progressDialog = ProgressDialog.show(Punchlist_Subcontract_select.this, "", "Please wait...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The blocking network call runs on this thread. sendEmptyMessage hands control
				// back to the thread that created handler.
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}
	
public void getHttpResponse() {

		try {
			URL baseURL;

			// For an HTTP URL, setting doOutput turns the write below into a POST body.
			baseURL = new URL(ConstantClass.PunchListSubcontractor_url);

			URLConnection con = baseURL.openConnection();
			con.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());

			PrefrenceData prefrenceData = new PrefrenceData();
			// Form body built from stored preferences, e.g. gc_login_id=12&bidid=34 for stored
			// values 12 and 34.
			String data = "gc_login_id="
					+ prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext())
					+ "&bidid="
					+ prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());

			wr.write(data);

			wr.flush();

			// Get the response
			StringBuffer answer = new StringBuffer();
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			String line;
			// Lines are joined without separators, so the whole reply becomes one string for JSON
			// parsing.
			while ((line = rd.readLine()) != null) {
				answer.append(line);
			}
			wr.close();
			rd.close();
			System.out.println("Response++kkkk" + answer.toString());
			response = answer.toString();

		} catch (Exception e) {
			// On any failure the exception is only printed. response keeps its earlier value,
			// which is null on the first run, and handler still receives its message.
			try {

				e.printStackTrace();

			} catch (Exception e1) {

				e1.printStackTrace();
			}
		}
}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				// A null response or a missing key throws here, and control falls to the catch,
				// which shows the server alert.
				JSONObject object = new JSONObject(response);
				System.out.print("tset>>>>>>>>" + object.toString());

				status = object.getString("Type");
				message =object.getString("Message");
				code = object.getString("Code");
				System.out.println("Type +++++++++++"+status);
				System.out.println("message +++++++++++"+message);
				System.out.println("code +++++++++++"+code);
				
				// For Type Failed or error, show_data binds the lists as they are, empty since
				// onCreate cleared them, and the server's Message is shown.
				if (status.equals("Failed") || status.equals("error")) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Recordcount=0;
							show_data();
							
							AlertDialog alert = new AlertDialog.Builder(Punchlist_Subcontract_select.this).create();
							alert.setMessage(message);
							alert.setButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									});
							alert.show();
						}
					});
					
				}else{
					
					// Any other Type reads Payload.Results, and each element adds its contact_id
					// and company_name to the parallel lists at the same index.
					JSONObject jsonobj = object.getJSONObject("Payload");
					
					JSONArray array = jsonobj.getJSONArray("Results");
					
					// recordcount arrives as a string and is parsed, so a non-numeric value throws
					// into the catch.
					Recordcount =Integer.parseInt(jsonobj.getString("recordcount"));
					System.out.println("Record count++"+Recordcount);

				for (int i = 0; i < array.length(); i++) {					
					JSONObject objects = array.getJSONObject(i);
					
					String userId = objects.getString("contact_id");					
					String UserName = objects.getString("company_name");
					
					Subconstructor_Id_array.add(userId);
					Subcompanyname_array.add(UserName);

					System.out.println("User Id+++++++++" + userId);

				}

				}
			
				// Only Type ok binds the list. Other non-failure types fill the arrays but leave
				// the list unbound.
				if (status.equals("ok")) {
					show_data();
				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);

				AlertDialog alert = new AlertDialog.Builder(Punchlist_Subcontract_select.this).create();
				alert.setCanceledOnTouchOutside(false);
				alert.setMessage("Server not found. Please try again");
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alert.show();

			}
		}
	};
	
	public void show_data(){
		// getCount returns count, so count must equal the arrays' size before the adapter is set.
		count = Subcompanyname_array.size();
		System.out.println("SubName_array+++++"+count);
		
		// A new boolean array starts all false, so every checkbox first shows unchecked.
		thumbnailsselection = new boolean[count];		
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(Punchlist_Subcontract_select.this));
	}
	
	class ViewHolder {
		TextView textname;
		CheckBox check1;
		int id;
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		public ImageAdapter(Context context) {
			this.mContext = context;
		}
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the company name.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater vi = LayoutInflater.from(mContext);
				rowView = vi.inflate(R.layout.list_employee, null);
				
				holder.textname = (TextView) rowView.findViewById(R.id.textname);
				holder.check1 = (CheckBox) rowView.findViewById(R.id.check1);

				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row position is stored as the views' ids so the click listener can recover the
			// index from the clicked CheckBox.
			holder.textname.setId(position);
			holder.check1.setChecked(false);
			holder.check1.setId(position);		

			holder.textname.setText(Subcompanyname_array.get(position));
			
			
			String s = Subcompanyname_array.get(position);
			
			// Each bind sets a new listener, which replaces the one left from the row's previous
			// position.
			holder.check1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// For example, tapping row 2 reads id 2 and selects Subconstructor_Id_array[2]
					// and Subcompanyname_array[2].
					int id = ((CheckBox) v).getId();
					
					// Clearing first keeps exactly one selected subcontractor in the shared lists.
					ConstantClass.pu_subcontractor_array.clear();
					ConstantClass.pu_subcontractorName_array.clear();
					
					ConstantClass.pu_subcontractor_array.add(Subconstructor_Id_array.get(id));
					ConstantClass.pu_subcontractorName_array.add(Subcompanyname_array.get(id));
					
					Intent resultIntent = new Intent();					
					// The caller receives the company name under Select_subconstructor_back,
					// together with RESULT_OK.
					resultIntent.putExtra("Select_subconstructor_back",Subcompanyname_array.get(id));
					setResult(Activity.RESULT_OK, resultIntent);					
					finish();
					
				}
			});

			holder.id = position;
			// Overrides the setChecked(false) above with the stored flag for this position.
			holder.check1.setChecked(thumbnailsselection[position]);

			return rowView;
		}

	

	}

}
