/*
 * Lets the user pick which employees belong to the current daily log. onCreate snapshots the
 * shared selection and checks the network. Name_all then posts the login id and bid id from
 * preferences on a background thread, and the main-thread handler parses the JSON reply into three
 * parallel name and id lists. show_data builds a checkbox list whose flags start from the shared
 * selection. On submit the ticked ids and names overwrite the shared ConstantClass lists, the
 * per-employee log ids and action types are realigned to them, and the activity returns the count
 * as its result.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyLog_Employees extends Activity{
	
	ListView listView;
	protected static String Get_User_Id; 
	ProgressDialog progressDialog;
	private int Recordcount;
	Button btnLoadMore;
	String daily_day,daily_month,daily_year,daily_bidid;
	/**
	 * Number of rows the adapter reports. Set only by show_data, so it always matches the length
	 * of thumbnailsselection.
	 */
	private int count;
	/**
	 * One tick flag per row, index-aligned with the three Employee arrays. It stays null until
	 * show_data runs, and the submit handler uses that null to tell that no list was loaded.
	 */
	private boolean[] thumbnailsselection;
	/**
	 * Raw reply text, written by the background thread and read by the handler after the message
	 * is posted.
	 */
	String response,status,message,code;
	int Skipvalue=0;
	int inloop=0;
	int SCREEN_WIDTH;
	int changeMethod=0;
	/**
	 * First names, last names and contact ids are kept parallel: index i in each describes the
	 * same employee, in server order.
	 */
	ArrayList<String> EmployeeFirst_array = new ArrayList<String>();
	ArrayList<String> EmployeeLast_array = new ArrayList<String>();
	ArrayList<String> EmployeeId_array = new ArrayList<String>();
	ArrayList<String> selected_employee_id= new ArrayList<String>();
	ArrayList<String> selected_emp_name = new ArrayList<String>();
	ArrayList<String> EmployeeId_array_old = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailylog_employees);
		System.out.println("In daily log employees");
		 
		// The handler appends to these lists instead of replacing them, so they are emptied here
		// before any load.
		EmployeeFirst_array.clear();
		EmployeeLast_array.clear();
		EmployeeId_array.clear();
		EmployeeId_array_old.clear();
		// Snapshot of the selection before this screen edits it, index-aligned with dlog_e_id and
		// employee_actiontype. On submit, an id missing from it counts as "new".
		EmployeeId_array_old.addAll(ConstantClass.employee_id);
		 
		
		Button submit_btn = (Button)findViewById(R.id.submit_btn);
		TextView project_name = (TextView)findViewById(R.id.project_name);
		project_name.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		TextView show_date = (TextView)findViewById(R.id.show_date);
		show_date.setText(ConstantClass.DAILY_LOGS_MONTH+"-"+ConstantClass.DAILY_LOGS_DAY+"-"+ConstantClass.DAILY_LOGS_YEAR);
		listView = (ListView)findViewById(R.id.list);
		 
		submit_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// No list was ever shown (no network, parse failure, or a reply Type other than
				// ok, Failed or error). The shared selection is then left untouched.
				if (thumbnailsselection == null) { finish(); return; }
				selected_employee_id.clear();
				selected_emp_name.clear();
				// Checked employee names
				for (int i = 0; i < thumbnailsselection.length; i++) {
					if (thumbnailsselection[i]) {
						selected_employee_id.add(EmployeeId_array.get(i));
						selected_emp_name.add(EmployeeFirst_array.get(i)+" "+ EmployeeLast_array.get(i));
					}
				}
				// Number of ticked rows, sent back to the caller as a string.
				final	String countnumber=String.valueOf(selected_employee_id.size());
						ConstantClass.emp_name.clear();
						ConstantClass.emp_name.addAll(selected_emp_name);
					
						ConstantClass.employee_id.clear();
						ConstantClass.employee_id.addAll(selected_employee_id);
					
						// A shared copy of the same count, read outside this screen.
						ConstantClass.DAILY_LOGS_EMPLOYEES=String.valueOf(selected_employee_id.size());
							// Each ticked employee keeps the id and action it had; one not ticked before is
							// new, and an unticked one is dropped from both lists
							ArrayList<String> ids = new ArrayList<String>(), actions = new ArrayList<String>();
							// This loop must run after employee_id is replaced above. Example: old
							// ids [7,9], log ids [a,b], actions [x,y]; ticking 9 and 12 gives log
							// ids [b,""] and actions [y,"new"]. The new order follows the server
							// list, not the old order.
							for(int i=0; i<ConstantClass.employee_id.size();i++){
								int old = EmployeeId_array_old.indexOf(ConstantClass.employee_id.get(i));
								ids.add(old < 0 ? "" : ConstantClass.dlog_e_id.get(old));
								actions.add(old < 0 ? "new" : ConstantClass.employee_actiontype.get(old));
							}
							ConstantClass.dlog_e_id.clear();
							ConstantClass.dlog_e_id.addAll(ids);
							ConstantClass.employee_actiontype.clear();
							ConstantClass.employee_actiontype.addAll(actions);
						
							// The caller reads the count under the key Select_employeeback.
							Intent data = new Intent();
			                data.putExtra("Select_employeeback",countnumber);
			                setResult(RESULT_OK, data);
			                finish();
					}
		
		});
		
		// When offline, only an alert is shown and the list is never loaded.
		boolean result = CheckInetenetConnection();
		if (result) {
	 
			Name_all();
		} else {
			Internet_alert();
		}
	}
	
	// check Internet methode
		public boolean CheckInetenetConnection() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
			// No active network at all counts as not connected, and so does one that is neither
			// connected nor connecting.
			boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

			return isConnected;
	   }
		
		// Connection Problem
		public void Internet_alert() {
			// The OK button has no action, so the screen stays open with an empty list. Submit
			// then just finishes.
			AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Employees.this).create();

			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setMessage(" Please check your internet connection. " + "Please try again ");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
			});
			alertDialog.show();
	    }
		
		
		public void Name_all() {
			
			// The progress dialog is shown on the UI thread before the request starts, and the
			// handler dismisses it.
			progressDialog = ProgressDialog.show(DailyLog_Employees.this, "", "Please wait...");
			new Thread()
			{
			public void run() {
			getHttpResponse();
			// Posted even when the request threw, so the dialog is always dismissed and the
			// handler reports the failure.
			handler.sendEmptyMessage(0);
			}
			}.start();
        }
		
		public void getHttpResponse()
		{
		try {
				System.out.println("--- In dailylog_employees calling "+ConstantClass.DailyLogEmpoyee_url);
				URL url = new URL(ConstantClass.DailyLogEmpoyee_url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Enabling output makes the request a POST with a form-style body.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				PrefrenceData prefObj = new PrefrenceData();
				String logid = prefObj.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
				String bidid= prefObj.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
				
				// Send data
				String data =  "gc_login_id="+ logid+ "&bidid="+bidid;
				
				// The body carries the stored login user id and bid id, joined as they are.
				wr.write(data);
	    		wr.flush();
				// Get the Response
				StringBuffer answer = new StringBuffer();
				
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	
					String line;
					// Lines are joined with no separator; the JSON reply survives this.
					while ((line = rd.readLine()) != null) {
						answer.append(line);
					} 
					wr.close();
					rd.close();
					System.out.println("Response++"+answer.toString());
					response= answer.toString();
				} catch (Exception e) {
					// On any failure, response keeps its earlier value (null on a first load), so
					// parsing in the handler fails and shows the generic alert.
					e.printStackTrace();
				}
	
		}
		
		
		/**
		 * Created during activity construction, so messages are handled on the main thread, where
		 * touching the list and dialogs is allowed.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				try {
					// Here is your json

					JSONObject jsonObject = new JSONObject(response);
					// getString throws if Type, Message or Code is missing, which sends control to
					// the generic alert below.
					status = jsonObject.getString("Type");
					message = jsonObject.getString("Message");
					code = jsonObject.getString("Code");
					System.out.println("Type +++++++++++"+ status);
					System.out.println("message +++++++++++"+ message);
					System.out.println("code +++++++++++"+ code);
					if (status.equals("Failed") || status.equals("error")) {
						runOnUiThread(new Runnable() {
							public void run() {
								Recordcount=0;
								// Builds the list from whatever the arrays already hold, which is
								// empty on a first load. After this, submit can write an empty
								// selection back.
								show_data();
								
								AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Employees.this).create();
								alertDialog.setMessage(message);
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
										
									}
								});
								alertDialog.show(); 
								}
								});
						
					} else {
						
						// On success, Payload.Results holds one object per employee with
						// first_name, last_name and contact_id.
						JSONObject jsonObject1 = jsonObject.getJSONObject("Payload");
						JSONArray jsonArray = jsonObject1.getJSONArray("Results");
						// A non-numeric recordcount throws and leads to the generic alert; the
						// value is only logged.
						Recordcount = Integer.parseInt(jsonObject1.getString("recordcount"));
						
						System.out.println("Record count++"+Recordcount);
						
						
						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject c = jsonArray.getJSONObject(i);
							String f_name = c.getString("first_name");
							String l_name = c.getString("last_name");
							String c_id = c.getString("contact_id");
							
							EmployeeFirst_array.add(f_name);
							EmployeeLast_array.add(l_name);
							EmployeeId_array.add(c_id);
							
							System.out.println("User Id+++++++++"+f_name);
							
						}
						
						// Only the exact Type ok shows the list. Any other Type keeps the parsed
						// rows hidden, and thumbnailsselection stays null.
						if (status.equals("ok")) {
							
							show_data();
								
						}
					}
				} catch (Exception exception) {
					// Reached by any exception while parsing, including a missing or malformed
					// reply.
					System.out.println("Error on login" + exception);
					AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Employees.this).create();
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setMessage("Server not found. Please try again");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							 
						}
						});
						alertDialog.show();

				}
			}

		};
		
	public void show_data() {   
		
		
		count = EmployeeFirst_array.size();
		System.out.println("SubName_array+++++"+count);
		// A fresh array on every load; employees already selected start checked, drawn or not.
		thumbnailsselection = new boolean[count];
		for (int i = 0; i < count; i++) {
			thumbnailsselection[i] = ConstantClass.employee_id.contains(EmployeeId_array.get(i));
		}
		
		// Swapping in a fresh adapter makes the list redraw with the new count and flags.
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(DailyLog_Employees.this));
	}
	
	
	
/**
 * Draws one checkbox row per employee, reading the activity's parallel arrays and tick flags
 * directly. Its size is the activity's count field.
 */
public class ImageAdapter extends BaseAdapter{
	
		
		private Context mContext;
		private LayoutInflater mInflater;
		
		@Override
		public int getCount() {
			
			return count;
			
			
		}

		@Override
		public Object getItem(int arg0) {
		
			// The row index doubles as the item, so callers get back a boxed position.
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled: a new row is inflated and given a ViewHolder only when no old
			// view is supplied; otherwise the holder stored in its tag is reused.
			View v = convertView;
			ViewHolder holder;
		
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_employee,
						null);
				
				 holder.textname	       = (TextView)convertView.findViewById(R.id.textname);
			     holder.check1    		   = (CheckBox) convertView.findViewById(R.id.check1);
				 
				convertView.setTag(holder);
				v = convertView;

			}
			else {
				
				holder = (ViewHolder) convertView.getTag();
				v = convertView;

			}
			
			
			// The row index is stored as the view id so the shared click listener can map a click
			// back to its array slot.
			holder.textname.setId(position);
			holder.check1.setId(position);
		
			holder.textname.setText(EmployeeFirst_array.get(position)+" "+EmployeeLast_array.get(position));
			
			
			 // A new listener replaces the old one on each bind, so a recycled checkbox never
			 // writes to its former position.
			 holder.check1.setOnClickListener(new View.OnClickListener() {

			        public void onClick(View v) {
			            int id = v.getId();
			            CheckBox checkbox = (CheckBox) v; 
			            
			            // The flag, not the box's own toggle, decides the new state. Example: flag
			            // false, so the box is set checked and the flag becomes true.
			            if (thumbnailsselection[id]){ 
			            	
			            	checkbox.setChecked(false);
			            	thumbnailsselection[id] = false;
			            
			            } else {
			            	checkbox.setChecked(true);
			            	thumbnailsselection[id] = true;
			            }
			        }
			    });
			
			
			holder.id = position;
			// Restores the tick from the array, since a recycled row still shows the state of the
			// row it last drew.
			holder.check1.setChecked(thumbnailsselection[position]);
			
			
			return v;
		}
		
		public ImageAdapter(Context c) {
			mContext = c;

		 

		}
		 
		
		
	}

/**
 * Caches a row's name label and checkbox in the view tag so recycled rows skip the findViewById
 * lookups.
 */
class ViewHolder
{
	TextView textname;
    CheckBox check1;
	
	int id;

	
}






}
