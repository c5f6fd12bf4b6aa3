/*
 * Shows a list of companies for one trade, fetched from a server and narrowed by a search box.
 * onCreate reads the trade id and name from the launching Intent, wires the navigation buttons,
 * and starts a first load on a plain thread behind a progress dialog. Each text edit instead
 * clears the lists and schedules a delayed request through guiThread and the single-thread
 * executor. Both paths call getHttpResponse, which posts a form and leaves the body in the shared
 * response field, then signal handler, which parses the JSON on the main thread, appends to two
 * parallel lists and redraws through show_data.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Trade_Company extends Activity {
	protected static String Get_User_Id;
	Button search_company_but;
	Button search_name_but;
	Button search_project_but;
	Button search_trade_but;
	TextView Trade_name_text;
	ProgressDialog progressDialog;
	ProgressBar progressBar_search;
	String TradeID;
	String TradeName;
	/**
	 * Row count handed to ImageAdapter; only show_data refreshes it, so new rows appear only after
	 * that runs.
	 */
	private int count;
	int SCREEN_WIDTH;
	EditText Search_EditText;
	/**
	 * Total the server reports in recordcount, set to 0 on a Failed or error reply; in this class
	 * it is only printed.
	 */
	private int Recordcount;

	/**
	 * Sent to the server as Skip and also used as the list position to scroll to; each search edit
	 * resets it to 0.
	 */
	int Skipvalue = 0;

	int inloop = 0;
	int changeMethod = 0;
	String LimitValue = "25";

	String response = null;
	String status;
	String message;
	String code;
	ListView listView;
	Button btnLoadMore, load_more;
	String getcompanysearch = "";

	/**
	 * Parallel lists: index i of CompanyName_array and CompanyId_array describe the same company,
	 * so they are cleared and appended together.
	 */
	ArrayList<String> CompanyName_array = new ArrayList<String>();
	ArrayList<String> CompanyId_array = new ArrayList<String>();
	Handler guiThread;
	ExecutorService suggThread;
	Runnable updateTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_company);

		TradeID = getIntent().getStringExtra("TradeID");
		TradeName = getIntent().getStringExtra("TradeName");

		// SCREEN_WIDTH determine
		Display dis = this.getWindowManager().getDefaultDisplay();
		SCREEN_WIDTH = dis.getWidth();
		System.out.println("SCREEN_WIDTH===" + SCREEN_WIDTH);

		// Runs before the text watcher is attached, since AutoSearch needs guiThread and
		// updateTask to exist.
		initThreading();
		CompanyName_array.clear();
		CompanyId_array.clear();
		ImageButton home_btn = (ImageButton) findViewById(R.id.home_btn);
		search_name_but = (Button) findViewById(R.id.search_name_btn);
		search_company_but = (Button) findViewById(R.id.search_company_btn);
		search_trade_but = (Button) findViewById(R.id.search_trade_btn);
		search_project_but = (Button) findViewById(R.id.search_project_btn);
		Search_EditText = (EditText) findViewById(R.id.Search_EditText);
		Trade_name_text = (TextView) findViewById(R.id.company_name_text);
		progressBar_search = (ProgressBar) findViewById(R.id.progressBar_search);
		progressBar_search.setVisibility(View.INVISIBLE);
		search_company_but
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent Trade_intent = new Intent(v.getContext(),
								Company_Name.class);
						startActivity(Trade_intent);
					}
				});
		search_name_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent name_intent = new Intent(v.getContext(),
						Name_Contacts.class);
				startActivity(name_intent);
			}
		});
		search_project_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent Project_intent = new Intent(v.getContext(),
						Project_Status.class);
				startActivity(Project_intent);
			}
		});
		Search_EditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit starts a new result set: the lists are emptied, the offset is zeroed
				// and the empty list is drawn at once, so old rows are gone while the request
				// waits.
				CompanyName_array.clear();
				CompanyId_array.clear();
				Skipvalue = 0;
				inloop = 0;
				show_data();
				// getHttpResponse reads this field only when the delayed request runs, so the
				// request carries the text as of the last edit.
				getcompanysearch = Search_EditText.getText().toString();
				if (CheckInetenetConnection()) {
					// With a 1000 ms delay, three letters typed within a second cancel the two
					// earlier pending requests and send one.
					AutoSearch(1000);
				} else {
					Internet_alert();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		listView = (ListView) findViewById(R.id.list);
		if (CheckInetenetConnection()) {
			Name_all();
		} else {
			Internet_alert();
		}
		home_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent home_intent = new Intent(v.getContext(), Home.class);
				startActivity(home_intent);
			}
		});
	}

	/**
	 * Rebuilds the list from the current arrays: takes a fresh count, sets a new adapter and
	 * scrolls to Skipvalue. It runs with empty arrays after each edit and with filled arrays when
	 * a reply arrives.
	 */
	public void show_data() {
		Trade_name_text.setText(TradeName);
		count = CompanyId_array.size();
		System.out.println("count id+++++" + count);
		System.out.println("Skipvalue show ++++" + Skipvalue);
		System.out.println("Recordcount show+++++" + Recordcount);

		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this));
		listView.setSelection(Skipvalue);
	}

	/**
	 * Returns false when there is no active network, since getActiveNetworkInfo then returns null,
	 * and true when one is connected or connecting.
	 */
	public boolean CheckInetenetConnection() {
		ConnectivityManager conmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activenetwork = conmgr.getActiveNetworkInfo();
		return activenetwork != null
				&& activenetwork.isConnectedOrConnecting();
	}

	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog
				.setMessage(" Please check your internet connection. Please try again ");

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		alertDialog.show(); // <-- Make sure you call .show()!
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. The worker
	 * threads send only message 0, and the reply itself is read from the shared response field.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// the dialog only exists once the initial load has been started
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Hides the spinner that AutoSearch shows; on the first load it is already hidden.
			progressBar_search.setVisibility(View.INVISIBLE);
			try {
				// When the request failed, response is null, this constructor throws, and control
				// goes to the catch and its server alert.
				JSONObject Type_jobj = new JSONObject(response);
				status = Type_jobj.getString("Type");
				message = Type_jobj.getString("Message");
				code = Type_jobj.getString("Code");

				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// A Failed or error reply resets Recordcount, redraws the current lists and shows
				// the server's Message text.
				if (status.equals("Failed") || status.equals("error")) {
					runOnUiThread(new Runnable() {
						public void run() {
							Recordcount = 0;
							show_data();
							AlertDialog alertDialog = new AlertDialog.Builder(
									Trade_Company.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							alertDialog.show(); // <-- Make sure you call
												// .show()!
						}
					});

				} else {
					JSONObject payload_jobj = Type_jobj
							.getJSONObject("Payload");
					JSONArray Results_jary = payload_jobj
							.getJSONArray("Results");
					// recordcount arrives as a string; a non-numeric value makes parseInt throw
					// into the catch below.
					Recordcount = Integer.parseInt(payload_jobj
							.getString("recordcount"));
					System.out.println("Record count++" + Recordcount);

					// Rows are appended to whatever the lists hold; a search edit is what clears
					// them beforehand.
					for (int i = 0; i < Results_jary.length(); i++) {
						JSONObject companyList_Obj = Results_jary
								.getJSONObject(i);
						CompanyId_array.add(companyList_Obj
								.getString("company_id"));
						CompanyName_array.add(companyList_Obj
								.getString("company_name"));
						System.out.println("Company Id+++++++++"
								+ companyList_Obj.getString("company_id"));

					}

					// Only a Type of exactly ok redraws. Any other Type besides Failed or error
					// still fills the lists but leaves the screen unchanged until show_data next
					// runs.
					if (status.equals("ok")) {
						show_data();
					}

				}
			} catch (Exception e) {
				System.out.println("Error on login" + e);
				AlertDialog alertDialog = new AlertDialog.Builder(
						Trade_Company.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show(); // <-- Make sure you call .show()!
			}

		}
	};

	/**
	 * The first load shows a modal dialog and runs the request on a new thread; handler dismisses
	 * the dialog when the reply arrives.
	 */
	public void Name_all() {
		progressDialog = ProgressDialog.show(this, "", "Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Blocking network call that returns nothing. Because doOutput is set, the form fields are
	 * sent as a POST body, and the result is left in response for handler.
	 */
	public void getHttpResponse() {
		try {
			URL url = new URL(ConstantClass.tradeCompany_url);
			URLConnection connection;
			connection = url.openConnection();
			connection.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(
					connection.getOutputStream());
			// The login id is read from preferences on every request.
			String Cog_id = new PrefrenceData().getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			// Only company_name is URL-encoded; the trade id, login id and offset are inserted as
			// they are.
			out.write("tradeid=" + TradeID + "&gc_login_id=" + Cog_id
					+ "&company_name="
					+ URLEncoder.encode(getcompanysearch, "UTF-8") + "&Skip="
					+ Skipvalue + "&Limit=");
			out.flush();
			StringBuffer sb = new StringBuffer();
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String decodedString;
			// readLine drops line breaks, so the body is joined into one string before it is
			// parsed as JSON.
			while ((decodedString = rd.readLine()) != null) {
				sb.append(decodedString);
			}
			out.close();
			rd.close();
			System.out.println("Response++" + sb.toString());

			// Set on success; after an exception it is cleared so the handler reports the error.
			response = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}
	}

	/**
	 * The executor has one thread, so search requests run one at a time and later ones queue
	 * behind the current one.
	 */
	private void initThreading() {
		guiThread = new Handler();
		suggThread = Executors.newSingleThreadExecutor();

		updateTask = new Runnable() {
			public void run() {
				// The request runs on suggThread: a network call on the main thread throws.
				suggThread.execute(new Runnable() {
					public void run() {
						getHttpResponse();
						handler.sendEmptyMessage(0);
					}
				});
			}
		};
	}

	/**
	 * Removing the pending task before posting again means only the last call within the delay
	 * window runs; the spinner shows at once.
	 */
	private void AutoSearch(long delay) {

		progressBar_search.setVisibility(View.VISIBLE);
		guiThread.removeCallbacks(updateTask);
		guiThread.postDelayed(updateTask, delay);
	}

	/**
	 * Renders one row per company from the parallel lists, with the list size taken from count.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		private LayoutInflater mInflater;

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
			View row = convertView;

			if (row == null) {
				holder = new ViewHolder();
				row = LayoutInflater.from(mContext).inflate(
						R.layout.company_list_show, null);
				holder.textcompany = (TextView) row
						.findViewById(R.id.textname);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// The position is stored as the TextView's view id so the click listener can find its
			// company; recycled rows get a new id on each bind. For example, the third row gets id
			// 2 and opens CompanyId_array.get(2).
			holder.textcompany.setId(position);

			holder.textcompany.setText(CompanyName_array.get(position));
			holder.textcompany.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int Getid = v.getId();
					String CompanyId = CompanyId_array.get(Getid);
					String CompanyName = CompanyName_array.get(Getid);
					System.out.println("Company ID+++++" + CompanyId);
					Intent contacts_details = new Intent(v.getContext(),
							Trade_Contacts.class);
					// The tapped company's id and name go to Trade_Contacts as the extras
					// companyID and CompanyName.
					contacts_details.putExtra("companyID", CompanyId);
					contacts_details.putExtra("CompanyName", CompanyName);
					startActivity(contacts_details);

				}
			});
			holder.id = position;
			return row;
		}

	}

	/**
	 * Kept in the row's tag so a recycled row skips findViewById; id mirrors the position but is
	 * not read in this class.
	 */
	class ViewHolder {
		int id;
		TextView textcompany;

	}

}
