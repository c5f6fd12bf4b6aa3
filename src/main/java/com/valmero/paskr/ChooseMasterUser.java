/*
 * Shows the master app users of the client whose id comes in the launching intent, and lets the
 * user pick one to act as. onCreate checks connectivity and calls Name_all. Name_all runs
 * getHttpResponse on a background thread, which posts the client id and stores the reply in the
 * shared response field, and then signals handler on the main thread. handler parses the JSON into
 * arrayUsers and calls show_data to build the list. Tapping a row saves that user's gc_login_id as
 * the login user id preference and opens Home.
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
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseMasterUser extends Activity {

	ListView listView;
	int changeMethod = 0;
	ProgressDialog progressDialog;
	/**
	 * Written by the background thread in getHttpResponse and read by handler after the message
	 * arrives. It is never reset, so a failed request leaves the previous value in place.
	 */
	String response;
	String status, message, code;

	String LimitValue = "25";
	String getcompanysearch = "";

	protected static String Get_User_Id;
	/**
	 * Row count taken in show_data. The adapter reports this value rather than arrayUsers.size(),
	 * so it only changes when show_data runs again.
	 */
	private int count;
	String passedClientID = "";
	/**
	 * Filled by handler in the order the server returns results, and row positions index into it
	 * directly. It is cleared only in onCreate, so each successful response adds to what is
	 * already there.
	 */
	ArrayList<UserObject> arrayUsers = new ArrayList<ChooseMasterUser.UserObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_master_user);
		arrayUsers.clear();
		listView = (ListView) findViewById(R.id.list);
		
		// The "ID" extra is sent as gc_client_id, and the "name" extra is only displayed.
		passedClientID = getIntent().getStringExtra("ID");
		String theName = getIntent().getStringExtra("name");
		((TextView)findViewById(R.id.company_name_text)).setText(theName);
		if (CheckInetenetConnection()) {
			Name_all();

		} else {
			Internet_alert();
		}

	}

	public void show_data() {
		count = arrayUsers.size();
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this));

	}

	// ---------------- Check Inetenet connection ----------------
	/**
	 * this method check the internet connection if device has good internet it
	 * return true or else it return false.
	 * */
	public boolean CheckInetenetConnection() {
		ConnectivityManager ConnectMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = ConnectMgr.getActiveNetworkInfo();
		// True only when an active network exists and is connected or connecting. A null active
		// network gives false.
		return (activeNetworkInfo != null && activeNetworkInfo
				.isConnectedOrConnecting());
	}

	public void Internet_alert() {
		displayMessage("Please check your internet connection.");
	}

	public void Name_all() 
	{
		progressDialog = ProgressDialog.show(ChooseMasterUser.this, "",
				"Please wait...");
		// Network I/O must stay off the main thread. The empty message hands control back to
		// handler whether or not the request succeeded.
		new Thread()
		{
			public void run() 
			{
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				JSONObject root = new JSONObject(response);
				status = root.getString("Type");
				message = root.getString("Message");

				// The comparison ignores case, so both "OK" and "ok" count as success. Any other
				// Type shows the server's Message.
				if (!status.toLowerCase().equals("ok")) 
				{
					// Alert user about error
					displayMessage(message);
				} else 
				{
					JSONObject load = root.getJSONObject("Payload");
					JSONArray results = load.getJSONArray("Results");
					for (int i = 0; i < results.length(); i++) {
						JSONObject jsonobject = results.getJSONObject(i);
						UserObject uo = new UserObject();
						//The name of the master app user
						uo.name = jsonobject.getString("username");
						//This is the id for that master app user
						uo.ID = jsonobject.getString("gc_login_id");
						arrayUsers.add(uo);
					}
					show_data();
				}
			} catch (Exception e) {
				// Invalid JSON, a missing key or a stale response all land here and show a generic
				// error.
				System.out.println("Error on login" + e);

				//NETWORK ERROR
				displayMessage("Error contacting server. Please try again.");
			}
		}
	};

	public void getHttpResponse() {
		try {
			URL url = new URL(ConstantClass.server_url + "/mobile/api/mastergclogins/");
			System.out.println("-------- Calling Choose GC Logins");
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			// Enabling output makes HttpURLConnection send a body, turning the default GET into a
			// POST.
			connection.setDoOutput(true);
			OutputStreamWriter writer = new OutputStreamWriter(connection
					.getOutputStream());
			PrefrenceData preferenceData = new PrefrenceData();
			preferenceData.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			writer.write("gc_client_id=" + passedClientID);

			writer.flush();
			StringBuffer stringBuffer = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			String line;
			while ((line = br.readLine()) != null) {
				stringBuffer.append(line);
			}
			writer.close();
			br.close();

			System.out.println("User list response.... " + stringBuffer.toString());
			response = stringBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class ViewHolder {
		TextView textcompany;
		int id;
	}

	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View mView = convertView;
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_list_show, null);

				holder.textcompany = (TextView) convertView
						.findViewById(R.id.textname);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

				convertView = mView;
			}
			// Storing the position as the view id lets the click listener find its row. For
			// example, tapping row 2 gives v.getId() == 2 and reads arrayUsers.get(2).
			holder.textcompany.setId(position);
			holder.textcompany.setText(arrayUsers.get(position).name);
			holder.textcompany.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int idbtn = v.getId();

					UserObject uo = arrayUsers.get(idbtn);
					System.out.println("Name: "+uo.name+" ID: "+uo.ID);
					
					//Save ID in preferences
					PrefrenceData preferenceData = new PrefrenceData();
					// Choose_Project_Name reads PREF_LOGINUSERID as gc_login_id, so the chosen
					// user decides which projects are listed.
					boolean isSaved = preferenceData.savePrefrenceData(
							ConstantClass.PREF_LOGINUSERID, uo.ID, ChooseMasterUser.this);

					System.out.println("Login user id Save in Pref from master "+isSaved);
					
					Intent intent = new Intent(ChooseMasterUser.this,
							Home.class);
					startActivity(intent);
				}
			});

			holder.id = position;
			return convertView;
		}
	}

	private void displayMessage(final String message){
    	AlertDialog dialog = new AlertDialog.Builder(ChooseMasterUser.this).create();
 		dialog.setTitle("Error");
 		dialog.setMessage(message);
 		// AlertDialog buttons dismiss the dialog by default, so the empty listener just closes it.
 		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 			}
 		});
 		dialog.show();
 	}
	class UserObject{
		String name, ID;
	}
}
