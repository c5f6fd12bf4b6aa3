/*
 * Lists purchase orders for the type passed in the starting intent and opens the chosen document
 * in an image or PDF viewer. onCreate checks connectivity. GetDataFromServer then shows a progress
 * dialog and runs getHttpResponse on a worker thread, which posts form data to the filing cabinet
 * endpoint and stores the reply in response. The handler parses it on the main thread, keeps only
 * entries of type "Purchase Order" in two parallel lists, and shows them through showListView.
 * Taps on image files open the image viewer directly. Other links go through DownloadFileFromURL,
 * which picks the viewer from the reply's content length.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Filing_DisplayPurchaseOrders extends Activity {


    /**
     * Raw reply body. It stays null while no request has succeeded, which handler treats as a
     * network failure.
     */
    String response;
    String passedType = "0";
    /**
     * Row labels, each the company name, a space, then the purchase order value, at the same
     * indexes as arrayUrl.
     */
    ArrayList<String> arrayItems = new ArrayList<String>();
    /**
     * Document link for each row, at the same index as its label in arrayItems.
     */
    ArrayList<String> arrayUrl = new ArrayList<String>();
    ProgressDialog progressDialog;
    ListView listView;
    TextView textTopTitle;
    /**
     * Link and row of the last tap that started a download check. onPostExecute reads them, so a
     * second tap before the check ends replaces them.
     */
    String selectedLink;
    View selectedView;
    /**
     * Set by the background check: true when the server reports no content length. If connecting
     * throws, the flag keeps its value from the previous check, which is false at first.
     */
    boolean downloadFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.filing_list);
        passedType = this.getIntent().getStringExtra("type");
        System.out.println("The passed type value is... " + passedType);

        // TAKE CARE OF THE HOME BUTTON's CLICK
        ImageButton Homebutton;
        Homebutton = (ImageButton) findViewById(R.id.home_btn);

        Homebutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                Intent i = new Intent(view.getContext(), Home.class);
                startActivity(i);

            }
        });


        listView = (ListView) findViewById(R.id.filing_list);
        textTopTitle = (TextView) findViewById(R.id.filing_list_name);

        TextView projectname = (TextView) this.findViewById(R.id.project_name_text);
        projectname.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

        // Without a network nothing is requested and the list stays empty.
        if (CheckInternetConnection()) {
            GetDataFromServer();
        } else {
            Internet_alert();
        }
    }


    public void showListView() {
        // Each row uses the filing_multiline_item layout and writes its label into the textname
        // view; the adapter reads arrayItems directly.
        ArrayAdapter adapter = new ArrayAdapter(Filing_DisplayPurchaseOrders.this, R.layout.filing_multiline_item, R.id.textname, arrayItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final String item = (String) listView.getItemAtPosition(position);
                // arrayUrl shares indexes with arrayItems, so position picks the matching link.
                String theLink = arrayUrl.get(position);
                // Uses the text after the link's last dot. "scan.PNG" gives "PNG", which matches
                // ignoring case, and "photo.jpeg" gives "jpeg".
                String extension = theLink.substring(theLink.lastIndexOf('.') + 1);
                System.out.println("The file extension is......... " + extension);

                // The match uses the text after the last dot anywhere in the link. If the path has
                // no dot, the piece runs from a dot in the host onward, never matches, and goes to
                // the download check.
                if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("gif")) {
                    Intent i = new Intent(view.getContext(), Filing_Image_Viewer.class);
                    i.putExtra("link", theLink);
                    startActivity(i);
                } else {
                    // Stored before execute because onPostExecute, back on the main thread, needs
                    // them to start the viewer.
                    selectedLink = theLink;
                    selectedView = view;
                    new DownloadFileFromURL().execute(theLink);
                }

            }

        });

    }


    // ALL FUNCTIONS TO GET DATA FROM SERVER
    public void GetDataFromServer() {

        System.out.println("Getting data from server.....");

        progressDialog = ProgressDialog.show(Filing_DisplayPurchaseOrders.this, "", "Please wait...");


        new Thread() {
            public void run() {
                getHttpResponse();
                handler.sendEmptyMessage(0);
            }
        }.start();


    }

    /**
     * Runs on the worker thread. It posts passedType with the bid and user IDs from stored
     * preferences as a URL-encoded form body and joins the reply lines into response. On any
     * exception it prints the error and leaves response unchanged.
     */
    public void getHttpResponse() {


        try {


            PrefrenceData mPrefrenceData = new PrefrenceData();
            String currentBid = mPrefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
            String gc_user_id = mPrefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
            System.out.println("Bid id is..." + currentBid + " and login id is... " + gc_user_id);


            URL url = new URL(ConstantClass.server_url + "/mobile/api/filingcabinet/index.cfm");

            System.out.println("------ Calling filing_displaypurchaseorders -------");

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // With doOutput set, the request is sent as a POST that carries the form body.
            urlConnection.setDoOutput(true);
            OutputStreamWriter output_writer = new OutputStreamWriter(urlConnection.getOutputStream());
            List<Pair> params = new ArrayList<Pair>(3);

            params.add(new Pair("type", passedType));
            params.add(new Pair("gc_login_id", gc_user_id));
            params.add(new Pair("bidid", currentBid));
            output_writer.write(getQuery(params));
            output_writer.flush();

            StringBuffer php_in = new StringBuffer();
            BufferedReader input_reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            while ((inputLine = input_reader.readLine()) != null)
                php_in.append(inputLine);
            output_writer.close();
            input_reader.close();
            response = php_in.toString();
        } catch (Exception e) {
            System.out.println("+++CAUGHT++++ " + e);
        }


    }

    /**
     * Joins the pairs as name=value with "&" in list order, URL-encoding both sides as UTF-8, for
     * example "type=3&gc_login_id=15&bidid=7". A null value throws from toString, which
     * getHttpResponse catches.
     */
    private String getQuery(List<Pair> params) throws UnsupportedEncodingException {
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


    /**
     * Created with the activity on the main thread, so handleMessage runs there and may update
     * views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            if (response == null) {
                Internet_alert();
                return;
            }
            try {

                JSONObject jObject = new JSONObject(response);
                String theTitle = jObject.getString("type");

                textTopTitle.setText(theTitle);

                JSONArray jArray = jObject.getJSONArray("data");
                for (int index = 0; index < jArray.length(); index++) {

                    JSONObject object = jArray.getJSONObject(index);
                    // Entries of any other type are skipped. A kept entry must have companyName
                    // and a po_num object with value and link, or the exception ends parsing.
                    if (object.getString("type").equals("Purchase Order")) {
                        JSONObject theSiteLog = object.getJSONObject("po_num");
                        String companyName = object.getString("companyName");
                        String value = theSiteLog.getString("value");
                        arrayItems.add(companyName + " " + value);
                        arrayUrl.add(theSiteLog.getString("link"));
                    }
                }

                // Counts only the kept purchase orders, so a reply whose data holds only other
                // types still shows the empty dialog.
                if (arrayItems.size() > 0) {
                    //ONLY INIT LISTVIEW WHEN ARRAY HAS ELEMENTS TO IT.
                    showListView();

                } else {

                    final AlertDialog Internetalert = new AlertDialog.Builder(
                            Filing_DisplayPurchaseOrders.this).create();
                    Internetalert.setMessage("No " + theTitle + ". Tap OK to return to the previous screen.");

                    Internetalert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // finish closes this screen and returns to the previous one.
                                    finish();
                                }
                            });

                    Internetalert.show();
                }

            } catch (Exception e) {
                Log.e("Crashing.....", "Ahhhhhh");
                System.out.println("Error is " + e);

            }
        }

    };


    // FUNCTION CHECK WHETHER OR NOT THERE IS INTERNET CONNECTION
    public boolean CheckInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }


    // FUNCTION TO SHOW ALERT THAT THERE IS NO INTERNET CONNECTION

    public void Internet_alert() {
        final AlertDialog Internetalert = new AlertDialog.Builder(
                Filing_DisplayPurchaseOrders.this).create();
        Internetalert.setCanceledOnTouchOutside(false);
        Internetalert.setMessage(" Please check your internet connection. Please try again ");
        Internetalert.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Internetalert.show();
    }


    /**
     * Checks a link's content length in the background, then opens a viewer on the main thread. No
     * body is read; only the response headers are needed for the length.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();
                System.out.println("Lengh of file is..." + lenghtOfFile);

                // getContentLength returns -1 when the length is unknown, for example in a chunked
                // reply; that case opens the image viewer, and any known length opens the PDF
                // viewer.
                downloadFailed = lenghtOfFile == -1;

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
            // The result is unused; onPostExecute decides from downloadFailed instead.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            // Runs on the main thread after doInBackground, so starting an activity here is
            // allowed.
            if (downloadFailed)
            {
                Intent i = new Intent(selectedView.getContext(), Filing_Image_Viewer.class);
                i.putExtra("link", selectedLink);
                startActivity(i);
            } else {
                Intent i = new Intent(selectedView.getContext(), Filing_PDF_Viewer.class);
                i.putExtra("link", selectedLink);
                startActivity(i);
            }


        }
    }


}
