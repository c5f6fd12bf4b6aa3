/*
 * Shows one bid's punch list items grouped by room and lets open items be closed. Name_all posts
 * the stored login id and bid id on a worker thread, then handler parses the reply on the main
 * thread into the flat lists held in ConstantClass. For each room, handler adds an ImageAdapter
 * section that reads a slice of those lists by its start index. Tapping an open item's button
 * either opens the photo screen or, through Close_Punchlist and handler_close, posts a close
 * request and then reloads the list. Every screen launched here uses request code 1, and a
 * RESULT_OK return reloads the whole list.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.prefrence.data.Entry;
import com.valmero.prefrence.data.PrefrenceData;
import com.valmero.prefrence.data.SectionedAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Punch_list extends Activity {

	private static final int DATE_DIALOG_ID = 2;
	protected static String Get_User_Id;
	String response_closed;
	private int Recordcount;
	/**
	 * pl_item_id of the item being closed; the No button sets it just before Close_Punchlist, and
	 * getHttpResponse_closed reads it on the worker thread.
	 */
	String getId;

	String message;
	String code;

	private int mDay;
	private int mMonth;
	private int mYear;

	int smonth;
	public HashMap<String, ArrayList<Entry>> myhashmap = new HashMap<String, ArrayList<Entry>>();
	public ArrayList<Entry> entries = new ArrayList<Entry>();

	/**
	 * Section headers show the room_no caption; a recycled header is reused as a TextView,
	 * otherwise section_header is inflated.
	 */
	SectionedAdapter adapter = new SectionedAdapter() {
		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
			TextView result = (TextView) convertView;
			if (convertView == null) {
				result = (TextView) getLayoutInflater().inflate(R.layout.section_header, null);
			}

			result.setText(caption);

			return (result);
		}
	};

	ListView listView;
	String response;
	String status;
	int onclickone;
	ProgressDialog progressDialog;

	int inloop = 0;
	/**
	 * Flat-list index where the next room's section begins; handler resets it to 0, together with
	 * count, at the start of each parse.
	 */
	int startFrom;
	int changeMethod = 0;
	int SCREEN_WIDTH;
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punch_list);

		((RelativeLayout) findViewById(R.id.add_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PaskrLog.addText("Punch_list pressed add button", getApplicationContext());
				// Request code 1 is shared by every screen started from this Activity, so a
				// RESULT_OK from any of them reloads the list in onActivityResult.
				Intent intent = new Intent(v.getContext(), PunchList_Add.class);
				startActivityForResult(intent, 1);
			}
		});

		((ImageButton) findViewById(R.id.add_image)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PaskrLog.addText("Punch_list pressed add image button", getApplicationContext());
				Intent intent = new Intent(v.getContext(), PunchList_Add.class);
				startActivityForResult(intent, 1);
			}
		});

		((TextView) findViewById(R.id.project_name)).setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		listView = (ListView) findViewById(R.id.list);
		// The first load runs only with an active network; otherwise a dialog is shown and the
		// list stays empty until a launched screen returns RESULT_OK.
		if (CheckInetenetConnection()) {
			Name_all();
		} else {
			Internet_alert();
		}

	}

	// Method to get response for All List data
	private Handler handler = new Handler() {
		// The Handler is created while the Activity is constructed on the main thread, so
		// handleMessage runs there after the worker thread has set response, and it may touch
		// views and dialogs directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			progressDialog.dismiss();

			// The shared lists are emptied on the UI thread so indices start at 0 again. The
			// parse below appends to them in server order, and ImageAdapter reads them by that order.
			ConstantClass.Pu_open_or_closedarray.clear();
			ConstantClass.pu_dailylog_id_array.clear();
			ConstantClass.pu_closed_date_arry.clear();
			ConstantClass.pu_description_array.clear();
			ConstantClass.pu_bid_id_arry.clear();
			ConstantClass.pu_pl_item_id_array.clear();
			ConstantClass.pu_room_no_id.clear();

			ConstantClass.pu_subcontractor_array.clear();
			ConstantClass.pu_subemployee_array.clear();
			ConstantClass.pu_open_date_array.clear();
			ConstantClass.pu_close_name_array.clear();

			ConstantClass.pu_pl_item_id_array.clear();

			ConstantClass.Pu_Get_Photo_map.clear();

			// Sections are dropped as well, so a reload rebuilds them instead of appending to the
			// previous room list.
			adapter.clearSection();

			startFrom = 0;
			count = 0;

			try {
				// If the request threw, getHttpResponse sets response to null. Null makes this
				// throw and leads to the "Server not found" dialog.
				JSONObject jsonObject1 = new JSONObject(response);

				status = jsonObject1.getString("Type");
				message = jsonObject1.getString("Message");
				code = jsonObject1.getString("Code");

				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// A Failed or error Type shows the server's Message in a dialog whose OK does
				// nothing further.
				if (status.equals("Failed") || status.equals("error")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							String mess = message;
							Recordcount = 0;
							show_data();

							AlertDialog alert = new AlertDialog.Builder(Punch_list.this).create();
							alert.setMessage(mess);

							alert.setButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});

							alert.show();

						}
					});

				} else {
					JSONObject objec = jsonObject1.getJSONObject("Payload");
					JSONArray jsonArray1 = objec.getJSONArray("Result");
					// recordcount arrives as a string; a non-numeric value throws and ends in the
					// Server not found dialog.
					Recordcount = Integer.parseInt(objec.getString("recordcount"));

					System.out.println("Record count++" + Recordcount);

					entries.clear();

					for (int j = 0; j < jsonArray1.length(); j++)

					{

						JSONObject jsonObject2 = jsonArray1.getJSONObject(j);

						ConstantClass.pu_room_no_id.add(jsonObject2.getString("room_no"));

						JSONArray jsonArray = jsonObject2.getJSONArray("items");
						// This room's item count, which also becomes the section length passed to
						// ImageAdapter below.
						count = jsonArray.length();

						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject jsonObject = jsonArray.getJSONObject(i);

							ConstantClass.Pu_open_or_closedarray.add(jsonObject.getString("open_or_closed"));
							ConstantClass.pu_closed_date_arry.add(jsonObject.getString("closed_date"));
							ConstantClass.pu_description_array.add(jsonObject.getString("description"));
							ConstantClass.pu_bid_id_arry.add(jsonObject.getString("bid_id"));
							ConstantClass.pu_pl_item_id_array.add(jsonObject.getString("pl_item_id"));

							String pl_item_id = jsonObject.getString("pl_item_id");

							ConstantClass.pu_subcontractor_array.add(jsonObject.getString("subcontractor"));
							ConstantClass.pu_subemployee_array.add(jsonObject.getString("subemployee"));

							ConstantClass.pu_open_date_array.add(jsonObject.getString("open_date"));

							// Photos are stored under pl_item_id so the click handlers can look
							// them up from a row's flat index.
							JSONArray jArray = jsonObject.getJSONArray("photos");

							for (int k = 0; k < jArray.length(); k++) {

								String jobj = (String) jArray.get(k);

								ConstantClass.Pu_Get_Photo_map.put(pl_item_id, jobj);

							}

						}

						System.out.println("count id+++++" + count);
						System.out.println("Recordcount show+++++" + Recordcount);

						Log.e("Name", jsonObject2.getString("room_no"));
						Log.e("Start", "" + startFrom);
						Log.e("Total", "" + count);

						// For rooms with 3 and 2 items, the sections get (count 3, start 0) and
						// (count 2, start 3), so the second room's rows read flat indices 3 and 4.
						adapter.addSection(jsonObject2.getString("room_no"), new ImageAdapter(Punch_list.this, count, startFrom));
						// Each section starts where the previous one ended. This only lines up
						// with the flat lists because startFrom is reset to 0 and those lists are
						// cleared at the top of this handler before each parse.
						startFrom = startFrom + count;

					}

					// Only a Type of exactly ok attaches the adapter; any other non-failure Type
					// builds the sections without showing them.
					if (status.equals("ok")) {
						listView.removeAllViewsInLayout();

						listView.setAdapter(adapter);
					}
				}
			} catch (Exception e) {
				// Reached on a null or malformed response, a missing field, or a failed
				// recordcount parse; OK only dismisses the dialog and the screen stays open.
				System.out.println("Error on login" + e);
				AlertDialog alert = new AlertDialog.Builder(Punch_list.this).create();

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
	/**
	 * Runs on the main thread after getHttpResponse_closed has set response_closed, and turns the
	 * close reply into a dialog whose OK reloads the list.
	 */
	private Handler handler_close = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				JSONObject jsonObject1 = new JSONObject(response_closed);
				// get array "Payload" from json
				jsonObject1.getJSONObject("Payload");

				status = jsonObject1.getString("Type");
				message = jsonObject1.getString("Message");
				code = jsonObject1.getString("Code");

				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);

				if (status.equals("Failed") || status.equals("error")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							String mess = message;

							AlertDialog alert = new AlertDialog.Builder(Punch_list.this).create();
							alert.setMessage(mess);

							alert.setButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// After a failed close the list is reloaded only when a
									// network is available; otherwise the offline dialog is shown.
									if (CheckInetenetConnection()) {
										Name_all();
									} else {
										Internet_alert();
									}
								}
							});

							alert.show();

						}
					});

				}

				else if (status.equals("ok")) {

					// On ok, OK reloads without a connectivity check; any Type other than ok,
					// Failed or error shows no dialog at all.
					AlertDialog alt = new AlertDialog.Builder(Punch_list.this).create();
					alt.setMessage(message);
					alt.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Name_all();
						}
					});
					alt.show();

				}

			} catch (Exception e) {
				// Unlike the list handler, OK here finishes the Activity.
				System.out.println("Error on login" + e);
				AlertDialog alt = new AlertDialog.Builder(Punch_list.this).create();

				alt.setCanceledOnTouchOutside(false);

				alt.setMessage("Server not found. Please try again");

				alt.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alt.show();

			}
		}
	};

	/**
	 * True only when there is an active network that is connected or still connecting; a null
	 * NetworkInfo counts as offline.
	 */
	public boolean CheckInetenetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null && ni.isConnectedOrConnecting()) {
			return true;
		} else
			return false;

	}

	public void Internet_alert() {
		AlertDialog alt = new AlertDialog.Builder(Punch_list.this).create();

		alt.setCanceledOnTouchOutside(false);

		alt.setMessage(" Please check your internet connection. Please try again ");
		alt.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alt.show();

	}

	/**
	 * Must be called on the main thread, because it shows the progress dialog that handler later
	 * dismisses; the message is sent only after getHttpResponse has stored its result.
	 */
	public void Name_all() {

		progressDialog = ProgressDialog.show(Punch_list.this, "", "Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Posts a form body with the stored login id and bid id, then joins the reply lines without
	 * separators into response. Any exception leaves response null, which handler reports as
	 * Server not found.
	 */
	public void getHttpResponse() {
		// get from the preference
		try {

			URL pn = new URL(ConstantClass.PunnchListAllData_url);

			URLConnection conn = pn.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

			PrefrenceData data = new PrefrenceData();

			String gc_id = data.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());

			String bid_id = data.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());

			wr.write("gc_login_id=" + gc_id + "&bidid=" + bid_id);
			wr.flush();

			// Get the response
			StringBuffer sb = new StringBuffer();
			String line;
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}

			wr.close();
			rd.close();
			System.out.println("Response++" + sb.toString());

			response = sb.toString();
			Log.e("ResponsePlist", response);
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		}

	}

	/**
	 * Same pattern as Name_all but reports through handler_close; getId must already hold the
	 * item's pl_item_id.
	 */
	public void Close_Punchlist() {

		progressDialog = ProgressDialog.show(Punch_list.this, "", "Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse_closed();
				handler_close.sendEmptyMessage(0);
			}
		}.start();

	}

	public void getHttpResponse_closed() {
		// get from the preference
		try {

			PrefrenceData data = new PrefrenceData();

			String gc_id = data.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());

			String bid_id = data.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());

			// Date_closed is the text from Date.toLocaleString, so its format follows the device's
			// default locale.
			Date date = Calendar.getInstance().getTime();
			String formatext = date.toLocaleString();

			System.out.println("Calling close punchlist url--------------------");

			// Sent as multipart form fields, unlike the form-encoded body used to load the list.
			MultipartPost post = new MultipartPost(ConstantClass.PunchList_close_url, "UTF-8");

			post.addFormField("gc_login_id", gc_id);

			post.addFormField("PL_Item_Id", getId);
			post.addFormField("Bid_id", bid_id);
			post.addFormField("Date_closed", formatext);

			// On any exception response_closed is set to null.
			response_closed = post.finish();

			System.out.println("Response closed............." + response_closed);
		} catch (Exception e) {
			response_closed = null;
			System.out.println("error+" + e);
		}

	}

	/**
	 * Only request code 1 with RESULT_OK reloads; a cancelled return keeps the current list.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (CheckInetenetConnection()) {
					Name_all();
				} else {
					Internet_alert();
				}

			}
		}

	}


	/**
	 * Caches a row's button and description view; id holds the position within the section, while
	 * the flat index is stored in the views' ids.
	 */
	class ViewHolder {
		Button edittext;
		TextView text_desc;

		int id;

	}

	/**
	 * Shows one room's items as a window over the flat ConstantClass lists: row position p maps to
	 * flat index lastPosition + p, and the adapter keeps no item data of its own. Its indices are
	 * valid only while those lists match the parse that created the section.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		int mCount;

		private LayoutInflater mInflater;
		int mStartFrom;
		int lastPosition;

		public ImageAdapter(Context c, int count, int startFrom) {
			mContext = c;

			this.mCount = count;
			// lastPosition is this section's first flat index, the startFrom value that handler
			// passed in.
			this.lastPosition = startFrom;

		}

		public int getCount() {
			return mCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			// mStartFrom is a field overwritten on every getView call, so the click handlers read
			// the index back from the view id instead. With section start 3, position 1 gives
			// index 4.
			mStartFrom = lastPosition + position;

			if (convertView == null) {

				holder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) LayoutInflater.from(mContext);
				v = vi.inflate(R.layout.inner_layout, null);
				holder.edittext = (Button) v.findViewById(R.id.edittext);
				holder.text_desc = (TextView) v.findViewById(R.id.text_desc);
				v.setTag(holder);

			} else
				holder = (ViewHolder) v.getTag();
			// Ids and text are set again on every call, and the listeners are replaced, so a
			// recycled row points at its new item and not the one it last showed.
			holder.edittext.setId(mStartFrom);
			holder.text_desc.setId(mStartFrom);

			// Only items whose open_or_closed is exactly Open show the close button.
			if (ConstantClass.Pu_open_or_closedarray.get(mStartFrom).equals("Open")) {

				holder.edittext.setVisibility(View.VISIBLE);
			} else {
				holder.edittext.setVisibility(View.GONE);
			}

			holder.text_desc.setText(ConstantClass.pu_description_array.get(mStartFrom));

			holder.edittext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final int id = v.getId();

					// The status is read again when the button is clicked, using the index stored
					// in the view id.
					if (ConstantClass.Pu_open_or_closedarray.get(id).equals("Open")) {

						final AlertDialog.Builder whoAreU = new AlertDialog.Builder(Punch_list.this);

						whoAreU.setTitle("Add Photos");
						whoAreU.setMessage("Would you like to add photos").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								PaskrLog.addText("Punch_list pressed yes to add photos while closing", getApplicationContext());
								// Yes opens the photo screen for this item instead of closing it
								// here, and the shared photo list is refilled from the map entry
								// for the item's pl_item_id.
								Intent intent = new Intent(Punch_list.this, Punchlist_closed_photo.class);
								intent.putExtra("listId", ConstantClass.pu_pl_item_id_array.get(id));

								startActivityForResult(intent, 1);
								ConstantClass.pu_View_Photo_array.clear();
								ConstantClass.pu_View_Photo_array.addAll(ConstantClass.Pu_Get_Photo_map.get(ConstantClass.pu_pl_item_id_array.get(id)));
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								PaskrLog.addText("Punch_list pressed no to add photos while closing", getApplicationContext());

								// No closes the item at once; getId must be set before
								// Close_Punchlist, because the worker thread reads it from there.
								getId = ConstantClass.pu_pl_item_id_array.get(id);

								Close_Punchlist();

								dialog.cancel();
							}
						});

						AlertDialog alertDialog = whoAreU.create();

						alertDialog.show();

					} else {
						// When the item is not Open, the button opens the details screen with its
						// pl_item_id and refills the shared photo list, the same as a description
						// tap.
						PaskrLog.addText("Punch_list pressed closed punchlist", getApplicationContext());
						Intent intent = new Intent(v.getContext(), Punchlist_Description.class);
						intent.putExtra("listId", ConstantClass.pu_pl_item_id_array.get(id));
						startActivityForResult(intent, 1);
						ConstantClass.pu_View_Photo_array.clear();
						ConstantClass.pu_View_Photo_array.addAll(ConstantClass.Pu_Get_Photo_map.get(ConstantClass.pu_pl_item_id_array.get(id)));
					}

				}
			});

			holder.text_desc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A description tap opens details for open and closed items alike, again using
					// the flat index stored in the view id.
					final int id = v.getId();

					Intent intent = new Intent(v.getContext(), Punchlist_Description.class);
					intent.putExtra("listId", ConstantClass.pu_pl_item_id_array.get(id));
					startActivityForResult(intent, 1);
					ConstantClass.pu_View_Photo_array.clear();
					ConstantClass.pu_View_Photo_array.addAll(ConstantClass.Pu_Get_Photo_map.get(ConstantClass.pu_pl_item_id_array.get(id)));

				}
			});

			holder.id = position;

			return v;
		}
	}
	/**
	 * Called by handler's failure branch after Recordcount is set to 0; its body is empty.
	 */
	public void show_data(){
	}

}
