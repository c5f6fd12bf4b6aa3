/*
 * Lets the user pick a cost code for an expense whose type, amount, payment types and vendor
 * arrive as intent extras. If the device has a network, it shows a progress dialog and posts the
 * login id, bid id and type "6" as a form on a worker thread. It stores the reply text in the
 * shared response field, then signals the handler. The handler runs on the main thread and parses
 * the reply into parallel cost-item and division lists that back the ListView. Tapping a row opens
 * ExpensesReview with request code 2, and a RESULT_OK from it is passed back before this screen
 * finishes.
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
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpensesCostCodes extends Activity {
	ListView listView;
	String paymentType, creditCard, amount, passedVendor, passedVendorID;
	/**
	 * arrayItems and arrayDivision are parallel lists: index i of each comes from the same JSON
	 * object, so a tapped row position also selects its division.
	 */
	ArrayList<String> arrayItems = new ArrayList<String>();
	ArrayList<String> arrayDivision = new ArrayList<String>();
	ArrayList<String> arrayPaymentTypes = new ArrayList<String>();
	ProgressDialog progressDialog;
	/**
	 * Written by the worker thread in getHttpResponse and read by the handler afterwards; it keeps
	 * its previous value if the request throws.
	 */
	String response;
	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and may dismiss the dialog and touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			progressDialog.dismiss();

            try {
                // If the request failed, response holds no JSON array, this throws, and the catch
                // shows the connection alert instead of the list.
                JSONArray jsonarr = new JSONArray(response);
                // Each element must hold both "cost_item" and "division_id"; a missing key throws
                // into the catch, keeping the items added so far but showing no list.
                for (int i=0; i<jsonarr.length(); i++) {
                    JSONObject jsonobj = jsonarr.getJSONObject(i);
                    arrayItems.add(jsonobj.getString("cost_item"));
                    arrayDivision.add(jsonobj.getString("division_id"));
                }
                showListView();
            }catch(Exception ex) {
                System.out.println("Error in expense cost codes..." + ex);
                Internet_alert();
            }

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expenses_screen2);

		TextView project_name = (TextView) findViewById(R.id.project_name_text);
		TextView amount_plusDollarSign = (TextView) findViewById(R.id.text_amount);
		project_name.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		listView=(ListView)findViewById(R.id.list);

        // getExtras() is assumed non-null here, so the launching intent must supply these extras.
        paymentType=getIntent().getExtras().getString("type");
        amount=getIntent().getExtras().getString("amount");
        arrayPaymentTypes = getIntent().getExtras().getStringArrayList("arrayTypes");
        passedVendor=getIntent().getExtras().getString("vendor_name");
        passedVendorID=getIntent().getExtras().getString("vendor_code");
        amount_plusDollarSign.setText("$"+amount);
        System.out.println("Passed values are " + paymentType + " " + creditCard + " " + amount + " vendor: " + passedVendor + " " + passedVendorID );
		// Without a connection no request is sent and the list stays empty behind the alert.
		if(CheckInternetConnection()==true){
            Name_all();
        }
        else{
            Internet_alert();
        }
	}

	public void showListView(){

        // The adapter wraps arrayItems itself, placing each string in the textname view of the
        // expenses_costcodes_list row layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.expenses_costcodes_list, R.id.textname,
                arrayItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extras received in onCreate are forwarded along with the chosen code and the
                // division at the same position.
                Intent i = new Intent(ExpensesCostCodes.this, ExpensesReview.class);
                i.putExtra("type",paymentType);
                i.putExtra("card",creditCard);
                i.putExtra("amount",amount);
                i.putExtra("code",arrayItems.get(position));
                i.putExtra("arrayTypes", arrayPaymentTypes);
                i.putExtra("division",arrayDivision.get(position));
                i.putExtra("vendor_code",passedVendorID);
                i.putExtra("vendor_name",passedVendor);
                startActivityForResult(i, 2);
            }
        });
	}

	public boolean CheckInternetConnection(){
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// isConnectedOrConnecting counts a network that is still being set up as available.
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

			return true;
		} else
		{
			return false;
		}
	}

	public void Internet_alert(){

		AlertDialog alertDialog = new AlertDialog.Builder(ExpensesCostCodes.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		// The OK button only closes the dialog; nothing retries the request.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	public void Name_all() {
		// getHttpResponse catches all its exceptions, so sendEmptyMessage always runs afterwards
		// and the handler always dismisses this dialog.
		progressDialog = ProgressDialog.show(ExpensesCostCodes.this, "", "Please wait...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				getHttpResponse();
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	public void getHttpResponse() {
		try {
			PrefrenceData prefObj = new PrefrenceData();
			String bidid = prefObj.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
			String gc_login_id = prefObj.getPrefrenceData(ConstantClass.PREF_LOGINUSERID,getApplicationContext());

			// setDoOutput(true) makes HttpURLConnection send a POST, whose body is the encoded
			// form written below.
			URL url = new URL(ConstantClass.server_url + "/mobile/api/expenses/index.cfm");
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());

			System.out.println("------ Calling expenses cost codes -------");
            List<Pair> params = new ArrayList<Pair>(3);
            params.add(new Pair("gc_login_id",gc_login_id));
            params.add(new Pair("bidid",bidid));
            params.add(new Pair("type","6"));
            out.write(getQuery(params));
            out.flush();

			// Lines are joined without separators, which leaves the JSON text intact.
			StringBuffer sb = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String inputLine = "";
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
			out.close();
			br.close();

            System.out.println("Response from expenses cost codes--- " + sb.toString());
            response = sb.toString();
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

    // Builds a URL-encoded form body from the given key/value pairs
    private String getQuery(List<Pair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair pair : params)
        {
            // The first pair gets no leading "&". For example, pairs (a, "1") and (b, "x y") give
            // "a=1&b=x+y", since URLEncoder turns a space into "+".
            if (first) first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
        }

        System.out.println("Running getquery.....");
        System.out.println("Result is..." + result);

        return result.toString();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the review screen closes this screen too, and it passes RESULT_OK
		// on to its own caller; any other result keeps the list open for another choice.
		if (requestCode == 2) {
            if(resultCode == RESULT_OK){
                System.out.println("In activity result expenses cost codes, result OK finishing..");
                setResult(RESULT_OK);
                finish();
            }
        }
	}
}
