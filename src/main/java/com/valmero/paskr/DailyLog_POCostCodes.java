/*
 * One step of a purchase-order flow, picking cost codes. Order details arrive as intent extras. A
 * background thread posts a form request for the cost-code list and signals a main-thread Handler,
 * which parses the JSON reply into three parallel lists and shows them as checkboxes. Next gathers
 * the checked codes and starts DailyLog_POPhoto with the order details, the chosen names and a
 * comma-joined string of division ids. When that screen returns RESULT_OK, this one finishes with
 * RESULT_OK as well.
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyLog_POCostCodes extends Activity{

    ListView listView;
    String selectedPO, selectedAmount, selectedPayment, selectedVendorCode, selectedVendorName;
    Button buttonNext;
    /**
     * arrayCostNames, arrayDivisionIds and arrayCheckmarks share one index per cost code. A
     * checkmark entry is "1" when checked and "0" otherwise.
     */
    ArrayList<String> arrayCostNames = new ArrayList<String>();
    ArrayList<String> arrayDivisionIds = new ArrayList<String>();
    ArrayList<String> arrayCheckmarks = new ArrayList<String>();

    ProgressDialog progressDialog;

    /**
     * Written by the worker thread in getHttpResponse, then read on the main thread by the handler
     * after the message is sent.
     */
    String response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.purchase_order_costcodes);

        TextView theTitle = (TextView) findViewById(R.id.project_name_text);
        theTitle.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

        listView = (ListView)findViewById(R.id.po_list);

        buttonNext = (Button)findViewById(R.id.next_btn);

        // receiving data passed in intent
        selectedPO = getIntent().getExtras().getString("po_number");
        // The extras are only passed along to DailyLog_POPhoto. A missing key gives null.
        selectedAmount = getIntent().getExtras().getString("amount");
        selectedPayment = getIntent().getExtras().getString("payment");
        selectedVendorCode = getIntent().getExtras().getString("vendor_code");
        selectedVendorName = getIntent().getExtras().getString("vendor_name");
        System.out.println("compay id passed: "+selectedVendorCode + " company name passed: "+selectedVendorName);


        System.out.println("payment type is..."+selectedPayment);

        // Without a network the request is never made: the list stays empty and only an alert is
        // shown.
        if (CheckInternetConnection()) {

            // get json data for the list view
            Name_all();

        } else {

            Internet_alert();

        }


        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                ArrayList<String> arrayGoodCostNames = new ArrayList<String>();
                ArrayList<String> arrayGoodDivisionNames = new ArrayList<String>();

                // gets the checked items
                int i;
                // Collects the name and division id of every checked row, in list order.
                for (i = 0; i < arrayCheckmarks.size(); i++) {
                    if (arrayCheckmarks.get(i).equals("1")) {
                        arrayGoodCostNames.add(arrayCostNames.get(i));
                        arrayGoodDivisionNames.add(arrayDivisionIds.get(i));
                    }
                }


                // checks to see if they have selected cost code; has to
                if (arrayGoodCostNames.size() == 0) {

                    // User didn't select an item
                    AlertDialog errorAlertDialog = new AlertDialog.Builder(DailyLog_POCostCodes.this).create();

                    errorAlertDialog.setTitle("No items selected.");
                    errorAlertDialog.setMessage("Select at least 1 item.");

                    errorAlertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    errorAlertDialog.show();

                } else {
                    // does stuff to confirm the screen

                    StringBuilder sb = new StringBuilder(500);

                    // Joins the ids with commas and no trailing comma. Example: ids "4", "9" and
                    // "12" give "4,9,12"; a single id gives just that id.
                    for (i = 0; i < arrayGoodDivisionNames.size(); i++) {
                        if (i == (arrayGoodDivisionNames.size() - 1)) {
                            // do not add the comma
                            sb.append(arrayGoodDivisionNames.get(i));
                        } else {
                            // do include and append a comma, id1, id2
                            sb.append(arrayGoodDivisionNames.get(i) + ",");
                        }
                    }

                    // start intent
                    Intent theCostCodes = new Intent(view.getContext(), DailyLog_POPhoto.class);
                    theCostCodes.putExtra("po_number", selectedPO);
                    theCostCodes.putExtra("amount", selectedAmount);
                    theCostCodes.putExtra("payment", selectedPayment);
                    theCostCodes.putExtra("vendor_code", selectedVendorCode);
                    theCostCodes.putExtra("vendor_name", selectedVendorName);
                    // The names go as an ArrayList extra, while the ids go as a single
                    // comma-joined string.
                    theCostCodes.putExtra("cost_code_names", arrayGoodCostNames);
                    theCostCodes.putExtra("division_ids", sb.toString());
                    // Request code 3 is the one onActivityResult checks before finishing this
                    // screen.
                    startActivityForResult(theCostCodes, 3);

                }


            }
        });
    }

    public boolean CheckInternetConnection() {
        ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conMgr.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no default network exists, so both the null check
        // and the connected-or-connecting state must hold.
        if (ni != null && ni.isConnectedOrConnecting()) {
            // Here if condition check for wifi and mobile network is available or not.
            // If anyone of them is available or connected then it will return true, otherwise false;
            return true;
        }
        return false;
    }

    public void Internet_alert(){

        AlertDialog alert = new AlertDialog.Builder(DailyLog_POCostCodes.this).create();
        alert.setCanceledOnTouchOutside(false);
        alert.setMessage(" Please check your internet connection. Please try again ");

        // The empty listener just closes the dialog. The screen stays open with an empty list.
        alert.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        // show it
        alert.show();
    }






    //####################### To start the namelist ##############################################

    public void Name_all() {

        // Shown before the thread starts. It is dismissed in the handler once the thread has
        // finished.
        progressDialog = ProgressDialog.show(DailyLog_POCostCodes.this, "","Please wait...");

        new Thread() {

            public void run() {


                // Runs the blocking network call off the main thread. Message 0 is then sent even
                // if the request threw, so the progress dialog always closes.
                getHttpResponse();

                handler.sendEmptyMessage(0);

            }
        }.start();

    }


    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper and may
     * touch views. Each JSON object adds a cost_item and a division_id, both unchecked. A parse
     * failure falls into the catch and leaves the list empty.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            try {

                JSONArray data = new JSONArray(response);

                JSONObject jObj;
                for (int i = 0; i < data.length(); i++) {
                    jObj = data.getJSONObject(i);



                    arrayCostNames.add(jObj.getString("cost_item"));
                    arrayDivisionIds.add(jObj.getString("division_id"));
                    arrayCheckmarks.add("0");

                }

                // Load up the listview
                show_data();




            } catch (Exception e) {

                System.out.println("Error in expense cost codes..."+e);
            }

        }
    };

    // Cost code list response
    public void getHttpResponse() {

        // Putting values from sharedpreferences in the string
        try {

            PrefrenceData Pref = new PrefrenceData();

            // The bid id and login user id stored in preferences become request parameters.
            String vbidid = Pref.getPrefrenceData(
                    ConstantClass.PREF_BIDID, getApplicationContext());

            String userid = Pref.getPrefrenceData(
                    ConstantClass.PREF_LOGINUSERID, getApplicationContext());



            URL url = new URL(
                    ConstantClass.server_url + "/mobile/api/expenses/index.cfm");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Enabling output turns the request into a POST that carries the form-encoded
            // parameters as its body.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(
                    conn.getOutputStream());

            System.out.println("------ Calling expenses cost codes in po cost codes -------");

            List<Pair> params = new ArrayList<Pair>(3);

            params.add(new Pair("gc_login_id", userid));
            params.add(new Pair("bidid", vbidid));
            // The expenses endpoint receives the type value "6" along with the user and bid ids.
            params.add(new Pair("type", "6"));


            wr.write(getQuery(params));
            wr.flush();
            // Get the response
            StringBuffer answer = new StringBuffer();
            BufferedReader rd = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line;
            // readLine drops line breaks, so the reply is joined line after line with no
            // separators before it is parsed.
            while ((line = rd.readLine()) != null) {
                answer.append(line);
            }

            wr.close();
            rd.close();

            System.out.println("Response from expenses cost codes in po--- " + answer.toString());
            response = answer.toString();

        } catch (Exception e) {
            e.printStackTrace();

        }

    }




    // builds the url-encoded query string
    private String getQuery(List<Pair> params)
            throws UnsupportedEncodingException {
        // Produces name=value pairs joined with "&", with both parts URL-encoded in UTF-8.
        // Example: gc_login_id=7, bidid=3 and type=6 give "gc_login_id=7&bidid=3&type=6", and a
        // space in a value becomes "+".
        StringBuilder result = new StringBuilder();
        boolean first = true;


        for (Pair pair : params) {
            if (first)
                first = false;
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

    // Create list view and store it
    public void show_data() {

        ImageAdapter adapter;

        // Remove all views if cereated
        listView.removeAllViewsInLayout();


        // A new adapter reads the lists as they stand now, so it is created after the handler has
        // filled them.
        adapter = new ImageAdapter(this);
        listView.setAdapter(adapter);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When the photo step succeeds, this screen also closes with RESULT_OK, passing the
        // success back down the chain.
        if (requestCode == 3) {

            if (resultCode == RESULT_OK) {
                System.out.println("In activity daily log po cost codes, result OK finishing..");


                // now finish this activity and go back
                setResult(RESULT_OK);
                finish();
            }
        }



    }

    // user for the value for check marks
    class ViewHolder {

        /**
         * The views of one row are cached in the row's tag, so findViewById runs only when a row
         * is first inflated.
         */
        CheckBox check1;
        int id;
        TextView textname;

    }


    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        private LayoutInflater mInflater;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return arrayCostNames.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            View row = convertView;

            if (row == null) {

                holder = new ViewHolder();

                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated with a null parent, so the list_employee layout is built without parent
                // layout parameters.
                row = inflater.inflate(R.layout.list_employee, null);

                holder.textname = (TextView) row.findViewById(R.id.textname);

                holder.check1 = (CheckBox) row.findViewById(R.id.check1);

                row.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The checkbox id is overwritten with the row position on every bind. The click
            // listener reads it back to find its entry in arrayCheckmarks.
            holder.textname.setId(position);
            holder.check1.setId(position);
            holder.textname.setText(arrayCostNames.get(position));


            // A recycled checkbox may still show another row's state, so it is always reset from
            // arrayCheckmarks.
            if (!arrayCheckmarks.get(position).equals("1")) {
                holder.check1.setChecked(false);
            } else {
                holder.check1.setChecked(true);
            }


            holder.check1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time this runs, the click has already toggled the box. The stored
                    // flag is flipped and the box is set to match it, which keeps the view and
                    // arrayCheckmarks in step.
                    CheckBox chBox = (CheckBox) view;

                    // get id and append to holder; for the holder item
                    int id = chBox.getId();

                    // logic for figuring out that since 0 is the default value
                    if (arrayCheckmarks.get(id).equals("1")) {
                        arrayCheckmarks.set(id, "0");
                        chBox.setChecked(false);
                    } else {
                        arrayCheckmarks.set(id, "1");
                        chBox.setChecked(true);
                    }

                }
            });


            holder.id = position;

            return row;  // return row to the screen
        }

    }



}
