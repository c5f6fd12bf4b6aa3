/*
 * Reads the expense fields from the extras in onCreate. The payment button swaps paymentType
 * through a list dialog, and submit posts a form on a worker thread. The worker leaves the reply
 * text in response and then messages the handler. The handler runs on the main thread, closes the
 * progress dialog and decides success only by whether response parses. The payment type sent is
 * whichever was picked last.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Last step of the expense by cost code: shows the amount, vendor, cost code and payment type
 * handed over by ExpensesCostCodes (the payment type can be changed among "arrayTypes"), and
 * submits the expense to the expenses endpoint with type 14, the fields DailyLog_POPhoto sends,
 * without a PO number or photo. Any JSON object in reply counts as done: RESULT_OK and finish.
 */
public class ExpensesReview extends Activity {

	/**
	 * These are filled once from the extras; only paymentType changes later, when the user picks
	 * from the dialog.
	 */
	String paymentType, creditCard, amount, costCode, divisionID, vendorName;
	ArrayList<String> arrayPaymentTypes;
	Button buttonPayment;
	ProgressDialog progressDialog;
	/**
	 * Written by the worker thread. It stays null if the request throws, and parsing null then
	 * throws into the error alert.
	 */
	String response;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {
				new JSONObject(response);
				// RESULT_OK tells ExpensesCostCodes the expense went through.
				setResult(RESULT_OK);
				finish();
			} catch (Exception e) {
				System.out.println("Error on submitting expense" + e);
				AlertDialog alertDialog = new AlertDialog.Builder(ExpensesReview.this).create();
				alertDialog.setTitle("Error");
				alertDialog.setMessage("Error submitting expense. Check internet connection and try again later.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expenses_review_submit);

		Bundle bundle = getIntent().getExtras();
		paymentType = bundle.getString("type");
		creditCard = bundle.getString("card");
		amount = bundle.getString("amount");
		costCode = bundle.getString("code");
		arrayPaymentTypes = bundle.getStringArrayList("arrayTypes");
		divisionID = bundle.getString("division");
		vendorName = bundle.getString("vendor_name");

		((TextView) findViewById(R.id.project_name_text)).setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		((TextView) findViewById(R.id.textAmount)).setText("$" + amount);
		((TextView) findViewById(R.id.textVendor)).setText("VENDOR: " + vendorName);
		((TextView) findViewById(R.id.textCostItems)).setText("Cost Item: " + costCode);

		buttonPayment = (Button) findViewById(R.id.buttonPayment);
		buttonPayment.setText("PAYMENT: " + paymentType);
		buttonPayment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no list to choose from, the tap does nothing and the payment type from the
				// extras is kept.
				if (arrayPaymentTypes == null || arrayPaymentTypes.size() == 0) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ExpensesReview.this);
				// Dialog rows follow the list's order, so the tapped index maps straight back into
				// arrayPaymentTypes.
				builder.setItems(arrayPaymentTypes.toArray(new CharSequence[0]),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								paymentType = arrayPaymentTypes.get(item);
								buttonPayment.setText("PAYMENT: " + paymentType);
							}
						});
				builder.show();
			}
		});

		Button buttonSubmit = (Button) findViewById(R.id.submit_btn);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaskrLog.addText("Expense review pressed submit button", getApplicationContext());
				// The dialog is created on the main thread before the worker starts. The handler
				// dismisses it whether or not the post worked.
				progressDialog = ProgressDialog.show(ExpensesReview.this, "", "Please wait...");
				new Thread() {
					public void run() {
						getHttpResponse();
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
	}

	public void getHttpResponse() {
		try {
			PrefrenceData prefData = new PrefrenceData();
			// po_number and payment_type are sent empty. The chosen payment type goes as
			// credit_card_details and cost_items carries divisionID. Every value except creditCard
			// must be non-null, because URLEncoder.encode throws on null and the catch then leaves
			// response as it was.
			String[][] params = {
					{ "gc_login_id", prefData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext()) },
					{ "bidid", prefData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext()) },
					{ "type", "14" },
					{ "po_number", "" },
					{ "payment_type", "" },
					{ "credit_card", creditCard == null ? "" : creditCard },
					{ "credit_card_details", paymentType },
					{ "amount", amount },
					{ "cost_items", divisionID },
					{ "po_vendor", vendorName } };
			StringBuilder query = new StringBuilder();
			for (String[] pair : params) {
				if (query.length() > 0)
					query.append("&");
				// Values are encoded as UTF-8 and pairs are joined with &. For example, amount
				// "12.50" and vendor "A & B" give amount=12.50&...&po_vendor=A+%26+B.
				query.append(pair[0]).append("=").append(URLEncoder.encode(pair[1], "UTF-8"));
			}

			HttpURLConnection conn = (HttpURLConnection) new URL(
					ConstantClass.server_url + "/mobile/api/expenses/index.cfm").openConnection();
			// With output enabled, HttpURLConnection sends the body as a POST.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(query.toString());
			wr.flush();
			StringBuffer answer = new StringBuffer();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			// Lines are joined without separators; the reply only has to form one JSON object.
			while ((line = rd.readLine()) != null) {
				answer.append(line);
			}
			wr.close();
			rd.close();

			System.out.println("expense review response is...." + answer.toString());
			response = answer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
