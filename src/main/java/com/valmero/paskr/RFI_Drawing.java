/*
 * Lists the drawings fetched from the server and returns the one the user ticks to the calling
 * activity. It uses the same connectivity check, background POST and main-thread handler as the
 * other RFI screens. The handler fills two parallel lists, names and ids, one entry per result,
 * and show_data sizes the adapter from them. Tapping a row's checkbox puts the drawing name, plus
 * its id when ConstantClass.rfiVersion is 2, into the result Intent and finishes. A missing
 * connection shows an alert and leaves the list empty.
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

public class RFI_Drawing extends Activity {

	protected static String Get_User_Id;
	private boolean[] thumbnailsselection;
	private int count;
	private int Recordcount;
	int SCREEN_WIDTH;
	Button btnLoadMore;
	ListView listView;
	String daily_bidid, daily_year, daily_month, daily_day, status, message, response, code;
	int inloop = 0, changeMethod = 0;
	ProgressDialog progressDialog;
	ArrayList<String> Drawing_name_array = new ArrayList<String>();
	ArrayList<String> arrayDrawingID = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfi_drawing);

		Drawing_name_array.clear();
		arrayDrawingID.clear();
		listView = (ListView) findViewById(R.id.list);

		if (CheckInetenetConnection()) {
			Name_all();
		} else {
			Internet_alert();
		}

	}

	public boolean CheckInetenetConnection() {

		NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void Internet_alert() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setCanceledOnTouchOutside(false);
		alert.setMessage(" Please check your internet connection. Please try again ");
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	public void Name_all() {

		// The dialog must be showing before the thread runs, because handleMessage dismisses it
		// without checking.
		progressDialog = ProgressDialog.show(RFI_Drawing.this, "", "Please wait...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				getHttpResponse();
				// Sent even when the request failed. After a failure, response is null, so parsing
				// throws and the "Server not found" alert appears instead of a list.
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	public void getHttpResponse() {
		try {
			URL url;
			URLConnection urlConn;
			url = new URL(ConstantClass.RFIDrawing_url);
			urlConn = url.openConnection();
			// Enabling output and writing the body makes this an HTTP POST carrying the stored
			// login id and bid id.
			urlConn.setDoOutput(true);

			OutputStreamWriter getdata = new OutputStreamWriter(urlConn.getOutputStream());
			PrefrenceData pddata = new PrefrenceData();
			String data = "gc_login_id=" + pddata.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext()) + "&bidid="
					+ pddata.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());

			getdata.write(data);
			getdata.flush();
			StringBuffer answer = new StringBuffer();

			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String line; // read from the urlconnection via the bufferedreader
			while ((line = reader.readLine()) != null)
				answer.append(line);
			getdata.close();
			reader.close();

			System.out.println("Response++" + answer.toString());
			response = answer.toString();

		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				JSONObject jobj = new JSONObject(response);
				status = jobj.getString("Type");
				message = jobj.getString("Message");
				code = jobj.getString("Code");

				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// On a failure Type, show_data still runs, so the list is built from whatever the
				// arrays hold, before the server's message is shown.
				if (status.equals("Failed") || status.equals("error")) {
					runOnUiThread(new Runnable() {
						public void run() {
							Recordcount = 0;
							show_data();
							AlertDialog alert = new AlertDialog.Builder(RFI_Drawing.this).create();
							alert.setMessage(message);
							alert.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							alert.show();
						}
					});
				} else {
					JSONObject payObj = jobj.getJSONObject("Payload");
					JSONArray jarry = payObj.getJSONArray("Results");
					// recordcount is parsed from a string and only logged. The adapter's row count
					// comes from the names list instead.
					Recordcount = Integer.parseInt(payObj.getString("recordcount"));
					System.out.println("Record count++" + Recordcount);

					for (int i = 0; i < jarry.length(); i++) {
						JSONObject resultObj = jarry.getJSONObject(i);

						String drawingName = resultObj.getString("drawing_description");
						// Names and ids are appended in the same iteration, so index i refers to
						// the same drawing in both lists. The checkbox handler relies on this.
						Drawing_name_array.add(drawingName);
						arrayDrawingID.add(resultObj.getString("drawing_id"));
						System.out.println("drawingName+++++++++" + drawingName);
					}
					// Rows are shown only when Type is exactly "ok". Any other non-failure Type
					// fills the arrays but never calls show_data.
					if (status.equals("ok")) {
						show_data();
					}
				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);
				AlertDialog alert = new AlertDialog.Builder(RFI_Drawing.this).create();
				alert.setCanceledOnTouchOutside(false);
				alert.setMessage("Server not found. Please try again");
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.show();
			}

		}
	};

	/**
	 * Snapshots the list size into count, which getCount returns. If the arrays change, show_data
	 * must be called again to keep rows and data in step. The selection array is reallocated all
	 * false at the same size.
	 */
	public void show_data() {
		count = Drawing_name_array.size();
		System.out.println("Drawing_name_array +++++" + count);
		thumbnailsselection = new boolean[count];
		// Clears the old child views before the new adapter rebuilds them.
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(RFI_Drawing.this));
	}

	class ViewHolder {
		CheckBox check1;
		TextView textcompany;
		TextView textname;
		int id;
	}

	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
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

		/**
		 * Reuses an inflated row and its holder when the list offers one. Otherwise it inflates
		 * list_rfi_drawing and caches the three child views in a tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			View view = convertView;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater vi = LayoutInflater.from(mContext);
				view = vi.inflate(R.layout.list_rfi_drawing, null);
				holder.textname = (TextView) view.findViewById(R.id.textname);
				holder.textcompany = (TextView) view.findViewById(R.id.textcompany);
				holder.check1 = (CheckBox) view.findViewById(R.id.check1);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();

			}

			// Every bind restamps the ids with the current position, so a recycled row's checkbox
			// reports its new row rather than its old one.
			holder.textname.setId(position);
			holder.textcompany.setId(position);
			holder.check1.setId(position);
			holder.textname.setText(Drawing_name_array.get(position));

			holder.check1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The checkbox id holds the row position
					int id = ((CheckBox) v).getId();

					// Cleared before adding, so the shared list holds exactly the one drawing just
					// chosen.
					ConstantClass.RFI_Drawing_array.clear();

					ConstantClass.RFI_Drawing_array.add(Drawing_name_array.get(id));

					Intent data = new Intent();
					data.putExtra("Select_drawings", Drawing_name_array.get(id));
					// The drawing id is returned only when ConstantClass.rfiVersion is 2. Callers
					// on other versions get just the name.
					if (ConstantClass.rfiVersion == 2)
						data.putExtra("drawing", arrayDrawingID.get(id));
					setResult(RESULT_OK, data);
					finish();

				}
			});
			holder.id = position;
			// Restores the checkbox state from thumbnailsselection. show_data allocates that array
			// with every entry false.
			holder.check1.setChecked(thumbnailsselection[position]);

			return view;
		}

	}

}
