/*
 * Shows one project's daily logs for a chosen month and opens the selected log for editing or for
 * PDF viewing. Name_all posts the user id, bid id, year and month to the server on a worker
 * thread, and then messages a Handler on the main thread. That Handler parses the JSON into
 * parallel lists and rebuilds the ListView through show_data and ImageAdapter. A month-only picker
 * reloads the list, and a full date picker starts DailyLog_Edit for a new date. A time card path
 * fills shared ConstantClass collections and then opens TimeCard_Employees.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are shared between UI callbacks, worker threads and Handlers, so a fetch's
 * results exist only in these fields and lists.
 */
public class Daily_Logs extends Activity {
	/**
	 * status, message and code hold the Type, Message and Code values of the last daily log
	 * response, as set in handler.
	 */
	String status, message, code;
	/**
	 * smonth is the 1-based month that updateDisplay computes and getHttpResponse posts as mth, so
	 * updateDisplay must run after each date change and before the next fetch.
	 */
	int year, month, day, smonth, SCREEN_WIDTH;
	TextView mDateDisplay;
	/**
	 * count is the row count ImageAdapter reports, set by show_data or reset to 0 on a parse
	 * error; Recordcount is the server's recordcount and is only logged here.
	 */
	private int count, Recordcount;
	protected static String Get_User_Id;
	ProgressDialog progressDialog;
	/**
	 * response is written by getHttpResponse and read by handler; responses and the other
	 * s-suffixed fields belong to the time card request and handler1.
	 */
	String response, statuss, codes, messages, responses;
	/**
	 * mYear, mMonth and mDay hold the currently selected date, with mMonth 0-based as in Calendar
	 * and DatePicker (0 is January).
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Passed to showDialog; onCreateDialog uses 2 for the month-only list filter and 3 for the
	 * full date picker that adds a log.
	 */
	private static final int DATE_DIALOG_ID = 2;
	private static final int DATE_DIALOG_ID_add = 3;
	/**
	 * Gate for reloading: setdate sets it to 1, and a confirmed month picker fetches only while it
	 * is 1 and then increments it. For example, a click on setdate followed by OK fetches once and
	 * leaves it at 2.
	 */
	int onclickone;
	ListView listView;

	int inloop = 0;
	int changeMethod = 0;
	String LimitValue = "25";
	String getTradesearch = "";

	/**
	 * These lists run in parallel: index i of every list belongs to the same log entry, in server
	 * order. handler fills them, and ImageAdapter and the row click listeners read them by
	 * position.
	 */
	ArrayList<String> dailylog_title_array = new ArrayList<String>();
	ArrayList<String> dailylog_id_array = new ArrayList<String>();
	ArrayList<String> dailylog_approved_status = new ArrayList<String>();
	ArrayList<String> dailylog_pdfurl = new ArrayList<String>();
	ArrayList<String> dailylog_month = new ArrayList<String>();
	ArrayList<String> daily_log_year = new ArrayList<String>();
	ArrayList<String> daily_log_day = new ArrayList<String>();

	/**
	 * Month picker callback used on API levels below 17, where customDatePicker1 builds the
	 * dialog.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int yearSelected,
				int monthOfYear, int dayOfMonth) {
			mYear = yearSelected;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			Log.e("listener", "" + mMonth + "," + mYear);
			// Recomputes smonth and the label before Name_all uses smonth in the request.
			updateDisplay();
			System.out.println("all method call++++++++++++");
			if (onclickone == 1) {
				if (CheckInetenetConnection() == true) {
					Name_all();
				} else {
					Internet_alert();
				}
			}
			onclickone++;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_logs);

		dailylog_title_array.clear();
		dailylog_id_array.clear();

		RelativeLayout setdate = (RelativeLayout) findViewById(R.id.setdate);
		mDateDisplay = (TextView) findViewById(R.id.date_button);
		// Seeds today's date so that the first updateDisplay and Name_all target the current
		// month.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DATE);
		Log.e("date before", "" + month + "," + year);
		updateDisplay();
		Log.e("date aftr", "" + month + "," + year);

		RelativeLayout add_btn = (RelativeLayout) findViewById(R.id.add_btn);
		// Both add controls reset the date to today. Activity.showDialog builds a dialog only the
		// first time it is used for an id and reuses it afterwards, so these values seed the
		// picker only when it is first opened.
		add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaskrLog.addText("Daily_Logs add_btn pressed", getApplicationContext());
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DATE);
				showDialog(DATE_DIALOG_ID_add);
			}
		});

		ImageButton add_image = (ImageButton) findViewById(R.id.add_image);

		add_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaskrLog.addText("Daily_Logs add_image pressed", getApplicationContext());
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DATE);
				showDialog(DATE_DIALOG_ID_add);
			}
		});

		setdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Arms the one-shot reload gate that the month picker's confirm handlers check.
				onclickone = 1;
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DATE);
				showDialog(DATE_DIALOG_ID);
			}
		});

		TextView project_name = (TextView) findViewById(R.id.project_name);
		project_name.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		listView = (ListView) findViewById(R.id.list);
		if (CheckInetenetConnection() == true) {
			Name_all();
		} else {
			Internet_alert();
		}

	}

	// updates the date in the TextView
	private void updateDisplay() {
		// Builds a dd/MM/yyyy string from the fields and reformats it as MMM yyyy in the default
		// locale. For example, mMonth 11 and mDay 5 give smonth 12, the string "5/12/<year>", and
		// a label starting with "Dec". A parse failure is printed and leaves the label unchanged,
		// but smonth is already updated.
		try {
			DateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
			DateFormat newFormat = new SimpleDateFormat("MMM yyyy");
			smonth = mMonth + 1;
			Date dateObj = curFormater.parse(mDay + "/" + smonth + "/" + mYear);
			Log.e("date ", "" + (smonth) + "," + (mYear));

			mDateDisplay.setText(newFormat.format(dateObj));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		DatePickerDialog dpd;
		switch (id) {
		case DATE_DIALOG_ID:
			if (Build.VERSION.SDK_INT >= 17) {
				dpd = customDatePicker();
			} else {
				dpd = customDatePicker1();
			}
			return dpd;
		case DATE_DIALOG_ID_add:
			if (Build.VERSION.SDK_INT >= 17) {

				// This picker has no date-set listener; the OK button reads the date straight from
				// getDatePicker().
				final DatePickerDialog picker = new DatePickerDialog(this,
						null, mYear, mMonth, mDay);
				picker.setCancelable(true);
				picker.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Log.d("Picker", "Correct behavior!");
								DatePicker datePicker = picker.getDatePicker();
								 mYear = datePicker.getYear();
								    mMonth = datePicker.getMonth();
								    mDay = datePicker.getDayOfMonth();
									System.out.println("all method call++++++++++++");
									// Passes the picked date to the edit screen twice: through
									// static fields and as intent extras. The month is sent
									// 1-based, so getMonth() 2 becomes "3". Request code 1 is the
									// one onActivityResult checks before reloading.
									DailyLog_Edit.allmethod_Varible=1;
									ConstantClass.DAILY_LOGS_MONTH = String.valueOf((mMonth + 1));
									ConstantClass.DAILY_LOGS_DAY = String.valueOf ( mDay);
									ConstantClass.DAILY_LOGS_YEAR = String.valueOf(mYear);
									Intent intent = new Intent(
											Daily_Logs.this,	DailyLog_Edit.class);
									intent.putExtra("year", String.valueOf(mYear));
									intent.putExtra("month", String.valueOf((mMonth + 1)));
									intent.putExtra("day", String.valueOf(mDay));
									Daily_Logs.this.startActivityForResult(intent, 1);
								
							}
						});
				picker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Log.d("Picker", "Cancel!");
							}
						});

				picker.show();
				return picker;
			}
			// Below API 17 the plain dialog reports the date through mDateSetListener_add, which
			// starts the same edit screen.
			return new DatePickerDialog(this, mDateSetListener_add, mYear,
					mMonth, mDay);
		}
		return null;
	}

	/**
	 * Month-only picker for API levels below 17 that hides the day column with reflection. Only
	 * fields declared directly on the dialog's runtime class are searched, for mDatePicker and
	 * then for mDayPicker or mDaySpinner inside it. If nothing matches, or any reflective step
	 * throws, the exception is swallowed and the dialog keeps its day column.
	 */
	private DatePickerDialog customDatePicker1() {
		DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener,
				mYear, mMonth, mDay);
		// hide the day field so that only month and year can be picked
		try {
			Field[] datePickerDialogFields = dpd.getClass()
					.getDeclaredFields();
			for (Field datePickerDialogField : datePickerDialogFields) {
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					DatePicker datePicker = (DatePicker) datePickerDialogField
							.get(dpd);
					Field datePickerFields[] = datePickerDialogField.getType()
							.getDeclaredFields();
					for (Field datePickerField : datePickerFields) {

						if ("mDayPicker".equals(datePickerField.getName())
								|| "mDaySpinner".equals(datePickerField
										.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = new Object();
							dayPicker = datePickerField.get(datePicker);
							((View) dayPicker).setVisibility(View.GONE);
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return dpd;
	}

	/**
	 * Month-only picker for API 17 and up, with explicit OK and Cancel buttons in place of a
	 * date-set listener. The dialog is shown before its day column is hidden by the same
	 * reflective search as customDatePicker1.
	 */
	private DatePickerDialog customDatePicker() {
		final DatePickerDialog dpd = new DatePickerDialog(this, null, mYear,
				mMonth, mDay);

		Log.e("oneeeyear" + mYear, "month" + mMonth + "day" + mDay);
		dpd.setCancelable(true);

		dpd.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker = dpd.getDatePicker();
						Log.d("Picker", "Correct behavior!");
						// Copies the picked date into the shared fields; updateDisplay then
						// derives smonth from them.
						mYear = datePicker.getYear();
						mMonth = datePicker.getMonth();
						mDay = datePicker.getDayOfMonth();

						updateDisplay();
						System.out.println("all method call++++++++++++");
						// Reloads only when setdate opened the picker and the gate is still 1;
						// later confirms skip the fetch until setdate is clicked again.
						if (onclickone == 1) {
							if (CheckInetenetConnection() == true) {
								Name_all();
							} else {
								Internet_alert();
							}
						}
						onclickone++;
					}
				});
		dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("Picker", "Cancel!");
					}
				});

		dpd.show();
		// hide the day field so that only month and year can be picked
		try {
			java.lang.reflect.Field[] dpd_fields = dpd.getClass()
					.getDeclaredFields();
			for (java.lang.reflect.Field datePickerDialogField : dpd_fields) {
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					DatePicker datePicker = (DatePicker) datePickerDialogField
							.get(dpd);
					java.lang.reflect.Field datePickerFields[] = datePickerDialogField
							.getType().getDeclaredFields();
					for (java.lang.reflect.Field datePickerField : datePickerFields) {
						if ("mDayPicker".equals(datePickerField.getName())
								|| "mDaySpinner".equals(datePickerField
										.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = new Object();
							dayPicker = datePickerField.get(datePicker);
							((View) dayPicker).setVisibility(View.GONE);

						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return dpd;
	}

	/**
	 * Caches a row's child views in the row's tag so that a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageView image;
		TextView textcompany;
		int id;
	}

	/**
	 * Row adapter over the outer class's parallel lists. Its size comes from the outer count
	 * field, so show_data must set count before it installs a new adapter.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ImageAdapter(Context c) {

			mContext = c;
		}

		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; callers index the outer lists directly rather than
			// using this item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			View grid;
			// Inflates a new row only when no recycled view is given, and otherwise reuses the
			// holder stored in the tag.
			if (convertView == null) {

				holder = new ViewHolder();

				grid = LayoutInflater.from(mContext).inflate(
						R.layout.dailylog_list_item, null);

				holder.textcompany = (TextView) grid.findViewById(R.id.text);

				holder.image = (ImageView) grid.findViewById(R.id.array);

				// store the holder with the view
				grid.setTag(holder);
			} else {

				// capture the view and extract holder
				grid = convertView;

				holder = (ViewHolder) grid.getTag();
			}

			// Each bind rewrites the view ids to the current position, so click listeners on a
			// recycled row recover the right index through v.getId().
			holder.textcompany.setId(position);

			holder.image.setId(position);
			grid.setId(position);

			holder.textcompany.setText(dailylog_title_array.get(position));

			// Status "1" shows a check mark and any other value shows an arrow. The click handlers
			// instead test for "0", so a value that is neither "0" nor "1" shows an arrow but
			// opens the PDF view.
			if (dailylog_approved_status.get(position).equals("1")) {
				holder.image.setBackgroundResource(R.drawable.bluecheckmark_small);
			} else {
				holder.image.setBackgroundResource(R.drawable.gray_arrow);
			}

			// Row tap: logs with status "0" open DailyLog_Edit and all others open
			// DailyLog_PdfView. The same logic is attached to the title text below, since that
			// TextView takes taps on its own area.
			grid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					String dailylog_id = dailylog_id_array.get(id);

					String Status = dailylog_title_array.get(id);
					System.out.println("Status Name+++++" + Status);

					// Status is looked up by the captured position and the other fields by the
					// view id; both are equal because the ids were set to position above.
					if (dailylog_approved_status.get(position).equals("0")) {
						DailyLog_Edit.allmethod_Varible=1;
						ConstantClass.DAILY_LOGS_MONTH = dailylog_month.get(id);
						ConstantClass.DAILY_LOGS_DAY = daily_log_day.get(id);
						ConstantClass.DAILY_LOGS_YEAR = daily_log_year.get(id);
						PaskrLog.addText("Daily_Logs not approved pressed m:"+dailylog_month.get(id)+" d:"+daily_log_day.get(id)+" y:"+daily_log_year.get(id), getApplicationContext());
							Intent intent = new Intent(v.getContext(),
									DailyLog_Edit.class);
							intent.putExtra("year", daily_log_year.get(id));
							intent.putExtra("month", dailylog_month.get(id));
							intent.putExtra("day", daily_log_day.get(id));

							// The log id is sent as the bidid extra. startActivity is used here
							// rather than startActivityForResult, so returning from this screen
							// does not reach onActivityResult.
							intent.putExtra("bidid", dailylog_id_array.get(id));
							startActivity(intent);
						
					} else {
						// Approved logs open the PDF viewer with the log's pdfurl and id.
						PaskrLog.addText("Daily_Logs pressed APPROVED daily log, calling DailyLog_PdfView", getApplicationContext());
							Intent intent = new Intent(v.getContext(),
									DailyLog_PdfView.class);
							intent.putExtra("PDFURL", dailylog_pdfurl.get(id));
							intent.putExtra("dailylog_id",
									dailylog_id_array.get(id));
							startActivity(intent);
					
					}
				}
			});

			holder.textcompany.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();

					String Status = dailylog_title_array.get(id);
					System.out.println("Status Name+++++" + Status);

					if (dailylog_approved_status.get(position).equals("0")) {
						DailyLog_Edit.allmethod_Varible=1;
						ConstantClass.DAILY_LOGS_MONTH = dailylog_month.get(id);
						ConstantClass.DAILY_LOGS_DAY = daily_log_day.get(id);
						ConstantClass.DAILY_LOGS_YEAR = daily_log_year.get(id);
						PaskrLog.addText("Daily_Logs not approved pressed m:"+dailylog_month.get(id)+" d:"+daily_log_day.get(id)+" y:"+daily_log_year.get(id), getApplicationContext());
							Intent intent = new Intent(v.getContext(),
									DailyLog_Edit.class);
							intent.putExtra("year", daily_log_year.get(id));
							intent.putExtra("month", dailylog_month.get(id));
							intent.putExtra("day", daily_log_day.get(id));

							intent.putExtra("bidid", dailylog_id_array.get(id));
							startActivity(intent);
					
					} else {
						PaskrLog.addText("Daily_Logs pressed APPROVED daily log, calling DailyLog_PdfView", getApplicationContext());
							Intent intent = new Intent(v.getContext(),
									DailyLog_PdfView.class);
							intent.putExtra("PDFURL", dailylog_pdfurl.get(id));
							intent.putExtra("dailylog_id",
									dailylog_id_array.get(id));
							startActivity(intent);
						
					}
				}
			});

			holder.id = position;
			return grid;
		}
	}

	public void show_data() {
		// Sets count from the id list before the new adapter is created, so getCount matches the
		// lists that handler has just filled.
		count = dailylog_id_array.size();
		System.out.println("count id+++++" + count);
		System.out.println("Recordcount show+++++" + Recordcount);
		// Clears the old rows from the layout, then installs a fresh adapter, which rebinds every
		// visible row.
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this));
	}

	public boolean CheckInetenetConnection() {
		// Returns true when an active network is connected or connecting, and false when there is
		// no active network at all.
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows a non-dismissable-by-outside-tap alert; OK simply closes it, and no retry is
	 * attempted.
	 */
	public void Internet_alert() {
		final AlertDialog alertDialog = new AlertDialog.Builder(Daily_Logs.this)
				.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog
				.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}

	/**
	 * Clears the shared time card collections, then fetches time card data on a worker thread.
	 * handler1 refills the collections and opens TimeCard_Employees.
	 */
	public void Name_all_tmcard() {
		
		ConstantClass.Time_employee.clear();
		ConstantClass.Time_employee_id.clear();
		ConstantClass.Time_employee_id_new.clear();
		ConstantClass.cost_code_comment_map.clear();
		ConstantClass.cost_code_map.clear();
		ConstantClass.daily_hours_id_map.clear();
		ConstantClass.cost_code_hour_map.clear();
		ConstantClass.cost_code_description_map.clear();
		ConstantClass.cost_code_Action_Type.clear();

		ConstantClass.cost_code_comment.clear();
		ConstantClass.cost_code.clear();
		ConstantClass.daily_hours_id.clear();
		ConstantClass.cost_code_hour.clear();
		ConstantClass.cost_code_description.clear();

		ConstantClass.Time_employee.clear();
		ConstantClass.Time_employee_id.clear();
		ConstantClass.Time_employee_ActionType.clear();

		progressDialog = ProgressDialog.show(Daily_Logs.this, "",
				"Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse_tmcard();
				handler1.sendEmptyMessage(0);
			}

		}.start();

	}

	/**
	 * Posts gc_login_id, bidid, yr, mth and dy as a form body, and joins the reply lines into
	 * responses. On an exception the stack trace is printed and responses keeps its previous
	 * value.
	 */
	public void getHttpResponse_tmcard() {

		try {
			URL url = new URL(ConstantClass.TimeCardGetAll_url);
			URLConnection urlc = url.openConnection();
			// setDoOutput(true) makes an HTTP URLConnection send the written body as a POST.
			urlc.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					urlc.getOutputStream());
			PrefrenceData MyPref = new PrefrenceData();
			String Get_User_ID = MyPref.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			String Get_Bid_ID = MyPref.getPrefrenceData(
					ConstantClass.PREF_BIDID, getApplicationContext());
			wr.write("gc_login_id=" + Get_User_ID + "&bidid="
					+Get_Bid_ID + "&yr=" + year + "&mth="
					+ month + "&dy=" + day);
			wr.flush();

			StringBuffer answer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					urlc.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}

			wr.close();
			reader.close();
			System.out.println("Response++++>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"
					+ answer.toString());
			responses = answer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created during Activity construction on the main thread, so handleMessage runs there and can
	 * safely touch dialogs and views.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {

				JSONObject json = new JSONObject(responses);
				statuss = json.getString("Type");
				messages = json.getString("Message");
				codes = json.getString("Code");
				System.out.println("Type +++++++++++" + statuss);
				System.out.println("message +++++++++++" + messages);
				System.out.println("code +++++++++++" + codes);
				if (statuss.equals("Failed") || statuss.equals("error")) {
					// This block already runs on the main thread, so runOnUiThread executes the
					// Runnable immediately.
					runOnUiThread(new Runnable() {
						public void run() {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									Daily_Logs.this);
							builder.setMessage(messages+" "
									+ "Do you want to add Time Card?");
							builder.setPositiveButton("YES",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// YES opens the time card employee screen and stores
											// "new" as the time card status preference.
											Intent intent = new Intent(
													Daily_Logs.this,
													TimeCard_Employees.class);
											startActivity(intent);
											PrefrenceData MyPref = new PrefrenceData();
											boolean status = MyPref
													.savePrefrenceData(
															ConstantClass.PREF_TIMECRADSTATAUS,
															"new",
															Daily_Logs.this);
											System.out
													.println("Time card status new Save in Pref "
															+ status);
										}
									});

							builder.setNegativeButton("NO",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// do nothing
											dialog.cancel();
										}
									});
							builder.show();
						}
					});

				} else {

					JSONObject payload = json.getJSONObject("Payload");
					JSONArray results = payload.getJSONArray("Result");
					String TimeRecordcount = payload.getString("recordcount");
					// recordcount must be numeric; otherwise Integer.parseInt throws, and the
					// catch below shows the server-not-found alert.
					Recordcount = Integer.parseInt(TimeRecordcount);
					System.out.println("Record count++" + Recordcount);
					for (int f = 0; f < results.length(); f++) {
						JSONObject in_entries = results.getJSONObject(f);

						String temployee = in_entries.getString("employee");
						String temployee_id = in_entries
								.getString("employee_id");
						ConstantClass.Time_employee.add(temployee);
						ConstantClass.Time_employee_id.add(temployee_id);
						// Each employee's id goes into both Time_employee_id and
						// Time_employee_id_new, with action type "none" at the same index as the
						// employee.
						ConstantClass.Time_employee_ActionType.add("none");
						
						ConstantClass.Time_employee_id_new.add(temployee_id);
						System.out.println("Temployee_id+++++++++"
								+ temployee_id);
						System.out.println("Temployee_id+++++++++new"
								+ temployee_id);
						String Cost_code_entries = in_entries
								.getString("cost_code_entries");

						// cost_code_entries is read as text and then parsed again as a JSON array;
						// an entry lacking any of the five keys throws and ends parsing in the
						// catch.
						JSONArray Cost_code_entriesitems = new JSONArray(
								Cost_code_entries);

						for (int i = 0; i < Cost_code_entriesitems.length(); i++) {
							JSONObject in_entries_cost = Cost_code_entriesitems
									.getJSONObject(i);
							String cost_code_comment = in_entries_cost
									.getString("cost_code_comment");
							String cost_code = in_entries_cost
									.getString("cost_code");
							String daily_hours_id = in_entries_cost
									.getString("daily_hours_id");
							String cost_code_hour = in_entries_cost
									.getString("cost_code_hour");
							String cost_code_description = in_entries_cost
									.getString("cost_code_description");

							// These maps are keyed by employee id and keep each of the employee's
							// cost code entries, in order.
							ConstantClass.cost_code_comment_map.put(
									temployee_id, cost_code_comment);
							ConstantClass.cost_code_map.put(temployee_id,
									cost_code);
							ConstantClass.daily_hours_id_map.put(temployee_id,
									daily_hours_id);
							ConstantClass.cost_code_hour_map.put(temployee_id,
									cost_code_hour);
							ConstantClass.cost_code_description_map.put(
									temployee_id, cost_code_description);
							// Each cost code read here is marked "updated", while the employee
							// itself was marked "none" above.
							ConstantClass.cost_code_Action_Type.put(
									temployee_id, "updated");
						}

					}

					if (status.equals("ok")) {
						Intent intent = new Intent(Daily_Logs.this,
								TimeCard_Employees.class);
						startActivity(intent);
						PrefrenceData MyPref = new PrefrenceData();
						boolean status = MyPref.savePrefrenceData(
								ConstantClass.PREF_TIMECRADSTATAUS, "updated",
								Daily_Logs.this);
						System.out
								.println("Time card update Save in Pref "
										+ status);
					}

				}
			} catch (Exception e) {

				// Any parse or lookup failure, including a missing Type, Message or Code key, ends
				// up here.
				System.out.println("Error on login" + e);

				final AlertDialog alertDialog = new AlertDialog.Builder(
						Daily_Logs.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show();

			}
		};
	};

	/**
	 * Starts a daily log fetch: the progress dialog is shown on the main thread, getHttpResponse
	 * runs on a new thread, and message 0 then hands control to handler, which dismisses the
	 * dialog.
	 */
	public void Name_all() {

		progressDialog = ProgressDialog.show(Daily_Logs.this, "",
				"Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}

		}.start();

	}

	/**
	 * Runs on the worker thread. It clears all seven lists, posts the month request and stores the
	 * raw reply in response for handler to parse.
	 */
	public void getHttpResponse() {

		try {
			dailylog_title_array.clear();
			dailylog_id_array.clear();
			dailylog_approved_status.clear();
			dailylog_pdfurl.clear();

			dailylog_month.clear();
			daily_log_year.clear();
			daily_log_day.clear();

			URL url = new URL(ConstantClass.DailyLogMonth_url);

			URLConnection urlc = url.openConnection();
			urlc.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					urlc.getOutputStream());
			PrefrenceData MyPref = new PrefrenceData();
			String Get_User_ID = MyPref.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			String Get_Bid_ID = MyPref.getPrefrenceData(
					ConstantClass.PREF_BIDID, getApplicationContext());

			// Sends yr from mYear and mth from smonth, which updateDisplay must have computed,
			// together with the daily log version from ConstantClass.
			wr.write("gc_login_id=" + Get_User_ID + "&bidid="
					+ Get_Bid_ID + "&yr=" + mYear + "&mth="
					+ smonth + "&daily_log=" + ConstantClass.dailyLogVersion);

			wr.flush();

			// Reply lines are joined without separators; a JSON reply parses the same way
			// regardless.
			StringBuffer answer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					urlc.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}

			wr.close();
			reader.close();
			System.out.println("Response++" + answer.toString());
			// On any exception, response is set to null, so the handler shows the
			// server-not-found alert, as it does for anything unparsable.
			response = answer.toString();
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		}

	}

	/**
	 * Parses response on the main thread. Type "Failed" or "error" empties the list and shows the
	 * server's Message; other types fill the lists from Payload.Result, and only "ok" redraws
	 * them.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {

				JSONObject json = new JSONObject(response);
				status = json.getString("Type");
				message = json.getString("Message");
				code = json.getString("Code");
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);
				if (status.equals("Failed") || status.equals("error")) {
					runOnUiThread(new Runnable() {
						public void run() {
							// show_data runs here on lists that getHttpResponse has just cleared,
							// so the list shows no rows beneath the alert.
							Recordcount = 0;
							show_data();
							final AlertDialog alertDialog = new AlertDialog.Builder(
									Daily_Logs.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							alertDialog.show();
						}
					});

				} else {
					JSONObject payload = json.getJSONObject("Payload");
					JSONArray results = payload.getJSONArray("Result");
					String TimeRecordcount = payload.getString("recordcount");
					Recordcount = Integer.parseInt(TimeRecordcount);
					System.out.println("Record count++" + Recordcount);
					// Each Result entry must hold all seven keys. A missing key throws
					// JSONException part way through, and the catch then shows an empty list.
					for (int f = 0; f < results.length(); f++) {
						JSONObject in_entries = results.getJSONObject(f);

						String daily_log_title = in_entries
								.getString("daily_log_title");
						dailylog_title_array.add(daily_log_title);
						String daily_log_id = in_entries
								.getString("daily_log_id");
						dailylog_id_array.add(daily_log_id);
						String approved_status = in_entries
								.getString("approved");
						dailylog_approved_status.add(approved_status);
						String pdfurl = in_entries.getString("pdfurl");
						dailylog_pdfurl.add(pdfurl);
						String daily_log_day = in_entries
								.getString("daily_log_day");
						// Daily_Logs.this is needed because the local String of the same name
						// hides the list field.
						Daily_Logs.this.daily_log_day.add(daily_log_day);
						String daily_log_month = in_entries
								.getString("daily_log_month");
						dailylog_month.add(daily_log_month);
						String daily_log_year = in_entries
								.getString("daily_log_year");
						Daily_Logs.this.daily_log_year.add(daily_log_year);

					}
					if (status.equals("ok")) {
						show_data();
					}

				}
			} catch (Exception e) {

				System.out.println("Error on login" + e);
				// count is reset before the new adapter is installed, so the list shows no rows
				// even if the lists hold partial entries.
				count = 0;
				listView.setAdapter(new ImageAdapter(Daily_Logs.this));

				final AlertDialog alertDialog = new AlertDialog.Builder(
						Daily_Logs.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show();

			}
		};
	};

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener_add = new DatePickerDialog.OnDateSetListener() {
		// Date-set callback for the add picker below API 17; it mirrors that picker's OK button on
		// API 17 and up, including the 1-based month and request code 1.
		public void onDateSet(DatePicker view, int yearSelected,
				int monthOfYear, int dayOfMonth) {
			mYear = yearSelected;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			System.out.println("all method call++++++++++++");
			DailyLog_Edit.allmethod_Varible=1;
			ConstantClass.DAILY_LOGS_MONTH = String.valueOf((mMonth + 1));
			ConstantClass.DAILY_LOGS_DAY = String.valueOf ( mDay);
			ConstantClass.DAILY_LOGS_YEAR = String.valueOf(mYear);
			Intent intent = new Intent(
					Daily_Logs.this,	DailyLog_Edit.class);
			intent.putExtra("year", String.valueOf(mYear));
			intent.putExtra("month", String.valueOf((mMonth + 1)));
			intent.putExtra("day", String.valueOf(mDay));
			Daily_Logs.this.startActivityForResult(intent, 1);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (CheckInetenetConnection() == true) {
				Name_all();
			} else {
				Internet_alert();
			}
		}

	}
}
