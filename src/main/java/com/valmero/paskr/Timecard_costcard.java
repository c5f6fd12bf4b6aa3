/*
 * Lets a user enter hours per cost code for one employee on a daily log, using per-employee lists
 * held in ConstantClass. GetValue_From_HashTable copies that employee's entries from the
 * ConstantClass maps into the working lists and the New_Arry_man_hours array. show_data binds them
 * to the list through ImageAdapter, and each row's hours field writes back into the array when it
 * loses focus. Adding a cost code or submitting first writes the array back into
 * cost_code_hour_map, so a later reload keeps the edits. A separate path posts the login and bid
 * ids to a server on a worker thread and hands the JSON reply to handler on the main thread.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class Timecard_costcard extends Activity {

	
	ListView listView;
	protected static String Get_User_Id;
	private boolean[] thumbnailsselection;
	String response = null;

	String  status, message, code;
	ProgressDialog progressDialog;
	/**
	 * count is the number of adapter rows and is set by show_data from daily_hours_id; Recordcount
	 * holds the server's recordcount.
	 */
	private int count, Recordcount;
	String daily_bidid, daily_day, daily_month, daily_year;
	
	/**
	 * Hours text per row, indexed by list position. GetValue_From_HashTable rebuilds it, each
	 * row's focus listener updates it, and it is the source copied back into cost_code_hour_map.
	 */
	String[] New_Arry_man_hours;
	int SCREEN_WIDTH;
	Button btnLoadMore;
	int Skipvalue = 0;
	int inloop = 0;
	int changeMethod = 0;
	String EmployeeId;
	int monchangefocuse=0;
	int mPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.timecard_costcard);
		System.out.println("In timecard_costcard");
		// Key for every per-employee map lookup and write on this screen.
		EmployeeId = getIntent().getStringExtra("EmployeeId");
		System.out.println("timecardcostcard::"+EmployeeId);
		// Must run before show_data, because it fills the lists and the hours array that the
		// adapter reads. When the employee has no cost codes, it also opens the add screen
		// straight away.
		GetValue_From_HashTable();
		
		Button submit_btn = (Button) findViewById(R.id.submit_btn);
        
		TextView project_name = (TextView) findViewById(R.id.project_name);
		project_name.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		
		TextView show_date = (TextView) findViewById(R.id.show_date);
		show_date.setText(ConstantClass.DAILY_LOGS_MONTH+"-"+ConstantClass.DAILY_LOGS_DAY+"-"+ConstantClass.DAILY_LOGS_YEAR);
		
		listView = (ListView) findViewById(R.id.list);
		
		btnLoadMore = new Button(this);
		btnLoadMore.setText(" Tap here to Add Cost Code ");
		btnLoadMore.setBackgroundColor(Color.WHITE);
		btnLoadMore.setTextSize(20);

		btnLoadMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Moving focus onto the button takes it off any hours field, whose focus listener
				// then saves the typed text into New_Arry_man_hours before the copy below. The
				// button has to be focusable in touch mode for requestFocus to take effect.
				btnLoadMore.setFocusableInTouchMode(true);
				btnLoadMore.requestFocus();
				ConstantClass.cost_code_hour.clear();
		    	for(int i=0;i<New_Arry_man_hours.length;i++)
				{
					ConstantClass.cost_code_hour.add(New_Arry_man_hours[i]);
				}
				// Replaces this employee's stored hours with the current array. onActivityResult
				// reloads from the map, so without this the edits made here would be lost.
				ConstantClass.cost_code_hour_map.removeAll(EmployeeId);
				for(int k=0;k<New_Arry_man_hours.length;k++){
					ConstantClass.cost_code_hour_map.put(EmployeeId,New_Arry_man_hours[k]);
				  }
				
				Intent i = new Intent(view.getContext(), TimeCard_Add_CostCard.class);
				i.putExtra("EmployeeId", EmployeeId);
				// Request code 1 is handled in onActivityResult.
				startActivityForResult(i, 1);
			}
		});
		
		listView.addFooterView(btnLoadMore);
		
		submit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Clearing focus fires the focused field's focus listener, so its text is stored
				// in the array before validation reads it.
				hideKeyboard();
				 boolean validation=true;
			        // Stops at the first field holding the empty string. With hours {"2","","4"}
			        // it shows the toast at index 1, and nothing is saved or returned.
			        for(int i=0;i<New_Arry_man_hours.length;i++)
					{
			        	if("".equals(New_Arry_man_hours[i]))
			        	{
			        		validation=false;
			        		Toast.makeText(getApplicationContext(), "Please enter hours field", Toast.LENGTH_SHORT).show();
			        		break;
			        	}
					}
			        
			        if(validation==true)
			        {
				
			        	ConstantClass.cost_code_hour.clear();
					for(int i=0;i<New_Arry_man_hours.length;i++)
					{
						ConstantClass.cost_code_hour.add(New_Arry_man_hours[i]);
					}
	
					// Same write-back as the footer button; afterwards the caller gets RESULT_OK
					// with the backmainscreen marker and the screen closes.
					ConstantClass.cost_code_hour_map.removeAll(EmployeeId);
					for(int k=0;k<New_Arry_man_hours.length;k++){
						ConstantClass.cost_code_hour_map.put(EmployeeId,New_Arry_man_hours[k]);
					}
					
						Intent resultIntent = new Intent();
						resultIntent.putExtra("Select_employeeback", "backmainscreen");
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
			        }
			}
		});
		
		

		show_data();
	}

	private void hideKeyboard() {
		// Check if no view has focus:
		View view = getCurrentFocus();
		
		if (view != null) {
			view.clearFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * True only when an active network exists and is connected or connecting; false when there is
	 * no active network.
	 */
	public boolean CheckInetenetConnection() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(Timecard_costcard.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;

			}
		});

		alertDialog.show();
	}

	/**
	 * The progress dialog is dismissed by handler. The worker thread signals handler after
	 * getHttpResponse returns, whether or not the request succeeded.
	 */
	public void Name_all() {
		progressDialog = ProgressDialog.show(Timecard_costcard.this, "","Please wait...");
		new Thread() {
			public void run() {

				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	void finishSubmitting() {
	}

	/**
	 * Runs on the worker thread. It posts the login id and bid id from preferences as form fields
	 * and stores the whole body, joined without line breaks, in response. On any exception it only
	 * prints the trace and leaves response as it was, so handler then parses the earlier value or
	 * null.
	 */
	public void getHttpResponse() {
		try {

			String URL = 	 ConstantClass.DailyLogEmpoyee_url ;
			URLConnection conn = new URL(URL).openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter writer = new OutputStreamWriter(
					conn.getOutputStream());

			PrefrenceData prefrencedata = new PrefrenceData();
			writer.write("gc_login_id="+ prefrencedata.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,getApplicationContext())+ "&bidid="
							+ prefrencedata.getPrefrenceData(ConstantClass.PREF_BIDID,getApplicationContext()));
			
			writer.flush();

			StringBuffer sb = new StringBuffer();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			writer.close();
			reader.close();

			System.out.println("Response++" + sb.toString());

			response = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * its UI work runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			progressDialog.dismiss();

			JSONArray jCategory;
			JSONObject jObj;
			try {
				// A null or non-JSON response throws here and falls to the catch below, which
				// shows the server-not-found alert.
				JSONObject jObj1 = new JSONObject(response);

				status = jObj1.getString("Type");
				message = jObj1.getString("Message");
				code = jObj1.getString("Code");

				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);
				// Failed or error clears Recordcount, redraws the list and shows the server's
				// Message in a dialog.
				if (status.equals("Failed")|| status.equals("error")) {

					runOnUiThread(new Runnable() {
						public void run() {
							Recordcount = 0;
							show_data();
							AlertDialog alertDialog = new AlertDialog.Builder(Timecard_costcard.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK",	new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,int which) {

										return;
										}
									});

							alertDialog.show();
						}
					});
				} else {
					JSONObject jObj2 = jObj1.getJSONObject("Payload");

					jCategory = jObj2.getJSONArray("Results");

					// recordcount arrives as a string and must parse as an int; otherwise the
					// catch handles it.
					Recordcount = Integer.parseInt(jObj2.getString("recordcount"));
					System.out.println("Record count++" + Recordcount);

					// Rows are only read and logged; their names are not stored anywhere.
					for (int i = 0; i < jCategory.length(); i++) {
						jObj = jCategory.getJSONObject(i);

						String user_id = jObj.getString("first_name");

						jObj.getString("last_name");
						jObj.getString("contact_id");
						System.out.println("User Id+++++++++" + user_id);

					}
					// A status other than Failed, error or ok passes the parse but leaves the list
					// as it was.
					if (status.equals("ok")) {

						show_data();

					}
				}
			} catch (Exception e) {

				System.out.println("Error on login" + e);

				AlertDialog alertDialog = new AlertDialog.Builder(Timecard_costcard.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						return;
					}
				});

				alertDialog.show();
			}
		}
	};

	class ViewHolder {
		

		TextView textname, textcompany;
		EditText edit_hours;
		ImageButton commitbtn;
		int id;
	}

	/**
	 * Row count comes from count. Each row reads cost_code, cost_code_description and
	 * New_Arry_man_hours at its position, so each of those must hold at least count entries.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ImageAdapter(Context ctx) {
			mContext = ctx;

		}

		public int getCount() {

			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_time_costcard, null);

				holder.textname = (TextView) convertView.findViewById(R.id.textname);
				holder.textcompany = (TextView) convertView.findViewById(R.id.textcompany);
				holder.edit_hours = (EditText) convertView.findViewById(R.id.edit_hours);
				
				
				holder.commitbtn = (ImageButton) convertView.findViewById(R.id.commitbtn);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		

			// Rows are recycled, so each child view's id is set to its current row position; the
			// focus and commit listeners read the position back through getId.
			holder.textname.setId(position);
			holder.textcompany.setId(position);
			holder.edit_hours.setId(position);
			holder.commitbtn.setId(position);
			
			
			holder.textname.setText(ConstantClass.cost_code.get(position));
			holder.textcompany.setText(ConstantClass.cost_code_description.get(position));
			holder.edit_hours.setText(New_Arry_man_hours[position]);

			// On Done it hides the keyboard, and returning false leaves the editor action's
			// default handling in place.
			holder.edit_hours.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					
					switch (actionId) {
						case EditorInfo.IME_ACTION_DONE:
							holder.edit_hours.clearFocus();
							InputMethodManager mgr = (InputMethodManager) 		
							getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.hideSoftInputFromWindow(holder.edit_hours.getWindowToken(), 0);
							break;
		    		}
					return false;
				}

			});
		
			holder.edit_hours.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				public void onFocusChange(View view, boolean hasFocus) {
					
					mPosition=view.getId();
					monchangefocuse=1;
					// Store the typed hours once the field loses focus
					if(!hasFocus){
						
					// The id set in getView picks the array slot, so the text lands at the row the
					// view currently shows.
					int pid=view.getId();
					EditText ss=(EditText)view;
					New_Arry_man_hours[pid]=ss.getText().toString();
					
					}
					
				}
			});
			
		holder.commitbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// Passes the row position as a string under CostCommitID; request code 2 has no
				// branch in onActivityResult.
				int id = view.getId();
				
				Intent i = new Intent(view.getContext(), TimeCard_commit.class);
				i.putExtra("CostCommitID",String.valueOf(id));
				i.putExtra("EmployeeIdID", EmployeeId);
				startActivityForResult(i, 2);
			}
		});
			
			
			holder.id = position;

			return convertView;
		}
	}

	public void show_data() {
		
		// Row count follows daily_hours_id, so it must match the sizes of the lists the adapter
		// indexes.
		count=ConstantClass.daily_hours_id.size();
		System.out.println("SubName_array+++++"+count);
		thumbnailsselection = new boolean[count];
		listView.removeAllViewsInLayout();

		// A fresh adapter makes the list read count and the hours array again.
		listView.setAdapter(new ImageAdapter(Timecard_costcard.this));
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Direct_Activity_Back closes this screen as well. Any other result reloads from the maps,
		// which picks up cost codes added on the other screen.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("Select_employeeback");
				if(result.equals("Direct_Activity_Back"))
				{
					finish();
				}
				else
				{
		    	GetValue_From_HashTable();
				show_data();
				}
			}
		}
	}

	public void GetValue_From_HashTable() {    ///////Get Values From Hash Table and Arraylist According to Position
		
		ConstantClass.cost_code_comment.clear();
		ConstantClass.cost_code.clear();
		ConstantClass.daily_hours_id.clear();
		ConstantClass.cost_code_hour.clear();
		ConstantClass.cost_code_description.clear();
		
		

		ConstantClass.cost_code_comment.addAll(ConstantClass.cost_code_comment_map.get(EmployeeId));
		ConstantClass.cost_code.addAll(ConstantClass.cost_code_map.get(EmployeeId));
		ConstantClass.daily_hours_id.addAll(ConstantClass.daily_hours_id_map.get(EmployeeId));
		ConstantClass.cost_code_hour.addAll(ConstantClass.cost_code_hour_map.get(EmployeeId));
		ConstantClass.cost_code_description.addAll(ConstantClass.cost_code_description_map.get(EmployeeId));
		
		// Both arrays are sized from the comment list, so cost_code_hour must hold at least as
		// many entries. For example, three comments need at least three hours.
		ConstantClass.Arry_cost_code_comment = new String[ConstantClass.cost_code_comment.size()];
		New_Arry_man_hours = new String[ConstantClass.cost_code_comment.size()];
		for (int i = 0; i < ConstantClass.cost_code_comment.size(); i++) {
			ConstantClass.Arry_cost_code_comment[i] = ConstantClass.cost_code_comment.get(i);
			New_Arry_man_hours[i]=ConstantClass.cost_code_hour.get(i);
		    Log.d("array man hours",New_Arry_man_hours[i]);
		}
		
		// With no cost codes for the employee, the add screen opens with Directback set to 1. Its
		// result comes back to onActivityResult under request code 1.
		if(ConstantClass.cost_code.size()==0)
		{
			ConstantClass.Directback=1;
			Intent i = new Intent(Timecard_costcard.this, TimeCard_Add_CostCard.class);
			i.putExtra("EmployeeId", EmployeeId);
			startActivityForResult(i, 1);
		}
		
	}

	}
