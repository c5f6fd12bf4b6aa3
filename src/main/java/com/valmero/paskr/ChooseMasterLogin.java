/*
 * Fetches the master client list for a token passed in the launching intent, shows it in a
 * filterable list, and opens ChooseMasterUser for the tapped client. onCreate checks connectivity
 * and starts Name_all, which shows a progress dialog and runs getHttpResponse on a worker thread.
 * The raw reply goes into response, and handler parses it on the UI thread. Parsed clients fill
 * arrayClients, which show_data renders and the search box filters into arraySearchClients. The
 * row count is kept in the activity's count field, which each ImageAdapter constructor overwrites.
 */
package com.valmero.paskr;

import android.annotation.SuppressLint;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

public class ChooseMasterLogin extends Activity {

	/**
	 * Row count read by ImageAdapter.getCount; set by show_data and by every ImageAdapter
	 * constructor.
	 */
	private int count;
	ListView listView;
	ProgressDialog progressDialog;
	String status, message, code;
	EditText editSearchBar;

	String response;
	protected static String Get_User_Id;

	int changeMethod = 0;
	String LimitValue = "25";
	String getcompanysearch = "";

	String passedToken = "";

	/**
	 * Full list from the server; arraySearchClients holds the matching subset shown while
	 * searching.
	 */
	ArrayList<ClientObject> arrayClients = new ArrayList<ClientObject>();
	ArrayList<ClientObject> arraySearchClients = new ArrayList<ClientObject>();

	class ClientObject {
		String clientName;
		String clientID;
	}

	class ViewHolder {
		TextView textcompany;
		int id;

	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.choose_master_login);
		arrayClients.clear();

		// Get ListView object from xml
		editSearchBar = (EditText) findViewById(R.id.Search_EditText);
		listView = (ListView) findViewById(R.id.list);

		// Recieve intent data: token
		Intent intentReceive = getIntent();
		// Null if the launcher put no token extra, in which case the request body becomes the text
		// token=null.
		passedToken = intentReceive.getStringExtra("token");

		// Check internet
		if (CheckInetenetConnection())
			Name_all();
		else
			Internet_alert();

		// Check search change
		editSearchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Rebuilt on each keystroke by a case-insensitive substring match against the full
				// list; empty text matches every client, and typing acm keeps Acme Corp.
				arraySearchClients.clear();

				for (ClientObject myObject : arrayClients) {
					if (myObject.clientName.toLowerCase().contains(
							s.toString().toLowerCase())) {
						arraySearchClients.add(myObject);
					}
				}

				listView.removeAllViewsInLayout();
				// Building a fresh adapter also resets count to the filtered size.
				listView.setAdapter(new ImageAdapter(
						ChooseMasterLogin.this, arraySearchClients,
						arraySearchClients.size()));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// Show List of CLients
	public void show_data() {
		count = arrayClients.size();
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this, arrayClients, count));

	}

	// Check Internet Connectivity
	public boolean CheckInetenetConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	// Show Internet Alert
	public void Internet_alert() {
		displayMessage("Please check your internet connection.");

	}

	// Initialize async thread to call function; Show loader
	public void Name_all() {
		progressDialog = ProgressDialog.show(ChooseMasterLogin.this, "",
				"Please wait...");

		new Thread() {
			public void run() {
				getHttpResponse();
				// Sent even after a failed request, so the dialog is always dismissed.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	// Get http response
	public void getHttpResponse() {

		try {
			String url = ConstantClass.server_url + "/mobile/api/masterclientlogins/";
			URL request_url = new URL(url);

			System.out.println("-------- Calling Choose MasterLogin");

			HttpURLConnection connection = (HttpURLConnection) request_url
					.openConnection();
			// Enabling output makes the request a POST that carries the token as its form body.
			connection.setDoOutput(true);

			OutputStreamWriter out_request = new OutputStreamWriter(
					connection.getOutputStream());

			PrefrenceData p = new PrefrenceData();
			p.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,
					getApplicationContext());

			// The token is appended as is, without URL encoding.
			String data = "token=" + passedToken;

			out_request.write(data);
			out_request.flush();

			StringBuffer buffer = new StringBuffer();

			BufferedReader in_request = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));

			String line = null;
			while ((line = in_request.readLine()) != null) {
				buffer.append(line);
			}
			out_request.close();
			in_request.close();

			System.out.println("Master client list response.... "
					+ buffer.toString());
			response = buffer.toString();

		} catch (Exception e) {
			// On failure, response keeps its earlier value, null the first time, which the handler
			// then fails to parse.
			e.printStackTrace();
		}

	}

	// Show data
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();

			try {

				JSONObject jobj = new JSONObject(response);
				// Type and Message are both required; if either is missing, the code throws into
				// the catch and shows the generic error.
				status = jobj.getString("Type");
				message = jobj.getString("Message");

				// The comparison ignores case, so OK and ok both count as success; otherwise the
				// server's own message is shown.
				if (!status.toLowerCase().equals("ok")) {

					displayMessage(message);
				} else {
					JSONObject jobjCommon = jobj.getJSONObject("Payload");
					JSONArray jsonIds = jobjCommon.getJSONArray("Results");
					// Each result needs client_name and gc_client_id; clients are appended to
					// arrayClients, which only onCreate clears.
					for (int i = 0; i < jsonIds.length(); i++) {

						JSONObject jClient = jsonIds.getJSONObject(i);
						ClientObject cObject = new ClientObject();
						cObject.clientName = jClient.getString("client_name");
						cObject.clientID = jClient.getString("gc_client_id");
						arrayClients.add(cObject);
					}
					show_data();
				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);
				displayMessage("Error contacting server. Please try again.");
			}
		}
	};

	// Display error messages
	private void displayMessage(String message) {
		// The OK button only dismisses the alert; unlike the alerts in AddContact, it does not
		// close the activity.
		AlertDialog alertDialog = new AlertDialog.Builder(
				ChooseMasterLogin.this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();

	}

	// Image ListView Adapter
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<ClientObject> arrayItems;

		/**
		 * Besides keeping the list, the constructor writes the outer count field, so getCount
		 * reports the length passed here until another adapter is built.
		 */
		public ImageAdapter(Context c, ArrayList<ClientObject> arrayPassedItems,
				int length) {
			mContext = c;
			arrayItems = arrayPassedItems;
			count = length;
		}

		public int getCount() {
			return count;
		}

		/**
		 * Returns the position itself rather than a ClientObject.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_list_show, null);
				holder.textcompany = (TextView) convertView
						.findViewById(R.id.textname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is stored as the view's id so the click listener can look up the
			// client; it is rewritten on each bind, so recycled views report their current row.
			holder.textcompany.setId(position);
			holder.textcompany.setText(arrayItems.get(position).clientName);
			holder.textcompany.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					int id = v.getId();
					ClientObject cObject = arrayItems.get(id);
					
					System.out.println("Name: "+cObject.clientName +" ID: "+ cObject.clientID);

					Intent listingPosting = new Intent(v.getContext(),
							ChooseMasterUser.class);
					// ChooseMasterUser receives the client id as the ID extra and the client's
					// name as the name extra.
					listingPosting.putExtra("ID", cObject.clientID);
					listingPosting.putExtra("name", cObject.clientName);
					startActivity(listingPosting);

				}
			});
			holder.id = position;
			return convertView;
		}

	}
}
