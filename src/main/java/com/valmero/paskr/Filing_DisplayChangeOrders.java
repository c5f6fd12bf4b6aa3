/*
 * Shows a grouped list of change-order files for the current bid and opens the one the user taps.
 * onCreate checks connectivity and calls GetDataFromServer, which shows a progress dialog and
 * starts a thread that POSTs the type, login id and bid id through getHttpResponse, leaving the
 * raw text in response. The thread then signals handler, which runs on the main thread, parses the
 * JSON into listHeaders and three maps keyed by group index, and calls showListView. A tapped
 * child opens the image viewer directly when its extension is an image type; otherwise
 * DownloadFileFromURL checks the file's content length to pick the image or PDF viewer.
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
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Filing_DisplayChangeOrders extends Activity {
    /**
     * Group index as a string ("0", "1", ...) mapped to each child's display text; hashUrls and
     * hashImported use the same keys and hold lists parallel to these by position.
     */
    HashMap<String, List<String>> hashItems;
    HashMap<String, List<String>> hashUrls;
    /**
     * Per child, "1" if the server marked it imported and "0" otherwise, read by the adapter.
     */
    HashMap<String, List<String>> hashImported;
    List<String> listHeaders;
    ExpandableListView listView;
    ProgressDialog progressDialog;
    /**
     * Stays null unless a POST completes without exception, which the handler treats as a
     * connection failure.
     */
    String response;
    private FilingCustomExpandableImported mAdapter;
    TextView textTopTitle;
    /**
     * Set on each non-image click and read later by onPostExecute; a second click before the check
     * finishes overwrites both.
     */
    View selectedView;
    String selectedLink;
    /**
     * Becomes the POST "type" parameter; if the intent carries no "type" extra this is null,
     * getQuery throws on null.toString(), getHttpResponse swallows it and the handler shows the
     * connection alert.
     */
    String passedType = "";
    boolean downloadFailed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filing_expandable_list);

        // Get the passed value
        Intent intent = getIntent();
        passedType = intent.getStringExtra("type");
        System.out.println("The passed type value is... " + passedType);

        ImageButton home_btn = (ImageButton) findViewById(R.id.home_btn);
        home_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Call home intent
                Intent probDescIntent = new Intent(v.getContext(), Home.class);
                startActivity(probDescIntent);
            }
        });

        listView = (ExpandableListView) findViewById(R.id.filing_expandable);
        textTopTitle = (TextView) findViewById(R.id.filing_list_name);
        TextView newproject_nameTV = (TextView) findViewById(R.id.project_name_text);
        newproject_nameTV.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

        listHeaders = new ArrayList<String>();
        hashItems = new HashMap<String, List<String>>();
        hashUrls = new HashMap<String, List<String>>();
        hashImported = new HashMap<String, List<String>>();

        if (CheckInternetConnection()) {
            GetDataFromServer();
        } else {
            // Only shows the alert; nothing is fetched and the list stays empty.
            Internet_alert();
        }

    }


    public void showListView() {

        // The adapter gets headers, texts and imported flags but not URLs, which the click
        // listener looks up itself in hashUrls.
        mAdapter = new FilingCustomExpandableImported(this, listHeaders, hashItems, hashImported);
        listView.setAdapter(mAdapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()  {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Get the URLs of the clicked group
                String groupPos = String.valueOf(groupPosition);

                // Groups are keyed by String.valueOf(index) when parsed, so the group position is
                // converted the same way to find its URL list.
                List<String> childWithURL = hashUrls.get(groupPos);
                String childURL = childWithURL.get(childPosition);

                // Get file extension
                int begin = childURL.lastIndexOf('.') + 1;
                // The text after the last dot is compared, so "plan.jpeg" yields "jpeg".
                String fileExtension = childURL.substring(begin);
                System.out.println("The file extension is......... " + fileExtension);

                if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg") || fileExtension.equalsIgnoreCase("png") || fileExtension.equalsIgnoreCase("gif")) {
                    Intent probDescIntent = new Intent(v.getContext(), Filing_Image_Viewer.class);
                    probDescIntent.putExtra("link", childURL);
                    startActivity(probDescIntent);
                } else {
                    // Stored in fields because the AsyncTask callback has no other access to the
                    // clicked link and view.
                    selectedLink = childURL;
                    selectedView = v;
                    new DownloadFileFromURL().execute(childURL);
                }


                return false;

                }}



        );


    }


    public void GetDataFromServer () {
        System.out.println("Getting data from server.....");

        // Show progress dialog
        progressDialog = progressDialog.show(Filing_DisplayChangeOrders.this, "", "Please wait...");

        // Use a separate thread to do all the work
        new Thread() {
            public void run() {
                getHttpResponse();
                // Sent whether or not the request succeeded, so the handler always dismisses the
                // dialog and decides between list, empty alert and connection alert.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }



    public void getHttpResponse() {

        try {
            // Get the bid id and login user id
            PrefrenceData prefrenceData = new PrefrenceData();
            String bidid = prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
            String loginid = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
            URL url = new URL(ConstantClass.server_url + "/mobile/api/filingcabinet/index.cfm");

            System.out.println("------ Calling filing_displaychangeorders -------");

            // Post the parameters to the server
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            List<Pair> params = new ArrayList<Pair>(3);
            params.add(new Pair("type", passedType));
            params.add(new Pair("gc_login_id", loginid));
            params.add(new Pair("bidid", bidid));

            // Writes the body as a form string, e.g. type "A B", login "7", bid "12" become
            // "type=A+B&gc_login_id=7&bidid=12".
            wr.write(getQuery(params));
            wr.flush();

            // Read what the POST request returns
            StringBuffer sb = new StringBuffer();
            BufferedReader br;
            String line;
            // Lines are appended without separators, which keeps JSON intact since line breaks
            // there are only whitespace.
            br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            while ( (line = br.readLine()) != null){
                sb.append(line);
            }

            // Any exception above skips these closes and the assignment, so response keeps its
            // previous value.
            wr.close();
            br.close();
            response = sb.toString();

            System.out.println("The response is....." + response);

        } catch (Exception e) {

            System.out.println("+++CAUGHT++++");
        }
    }


    private String getQuery(List<Pair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair pair : params)
        {
            // The flag places "&" only between pairs, never before the first or after the last.
            if (first)
                first = false;
            else
                result.append("&");

            // URLEncoder turns spaces into "+" and escapes reserved characters like "&" and "=",
            // so values cannot break the pairing.
            result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
        }

        System.out.println("Running getquery.....");
        System.out.println("Result is..." + result);

        return result.toString();
    }



    public boolean CheckInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, so onCreate never starts the request in
        // that case.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }



    // ---------------------------------------------------------------------
    // Parse the server response and fill the list
    // ---------------------------------------------------------------------
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            // A failed or never-completed request leaves response null and shows the connection
            // alert instead of parsing.
            if (response == null) {
                Internet_alert();
                return;
            }

            try {
                // If the response is not valid JSON, this throws and the catch below logs it, so
                // neither the list nor the empty-result alert appears.
                JSONObject json = new JSONObject(response);

                // The server's "type" string titles the screen and fills the empty-result message,
                // e.g. "No Change Orders. Tap OK to return to the previous screen."
                String type = json.getString("type");
                textTopTitle.setText(type);
                JSONArray jsonArray = json.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobject = jsonArray.getJSONObject(i);

                    // Entries are grouped under "Company" if present, otherwise "Subcontractor";
                    // an entry with neither key is skipped entirely.
                    if (jsonobject.has("Company")) {

                        List<String> child = new ArrayList<String>();
                        List<String> url = new ArrayList<String>();
                        List<String> imported = new ArrayList<String>();
                        JSONArray description = jsonobject.getJSONArray("data");

                        for (int a = 0; a < description.length(); a++) {
                            JSONObject descobj = description.getJSONObject(a);
                            String cono = descobj.getString("coNum");
                            String desc = descobj.getString("description");
                            // getBoolean throws if "imported" is missing or not a boolean, which
                            // aborts parsing of every later entry.
                            if (descobj.getBoolean("imported")) {
                                imported.add("1");
                            } else {
                                imported.add("0");
                            }
                            // The child text joins number and description with a space, e.g.
                            // "CO-3" and "Extra wiring" give "CO-3 Extra wiring".
                            child.add(cono + " " + desc);
                            url.add(descobj.getString("link"));
                        }

                        // Add the group to the list headers
                        if (description.length() > 0) {
                            listHeaders.add(jsonobject.getString("Company"));
                            hashItems.put(String.valueOf(listHeaders.size() - 1), child);
                            hashUrls.put(String.valueOf(listHeaders.size() - 1), url);
                            hashImported.put(String.valueOf(listHeaders.size() - 1), imported);
                        }
                    } else if (jsonobject.has("Subcontractor")) {

                        List<String> child = new ArrayList<String>();
                        List<String> url = new ArrayList<String>();
                        List<String> imported = new ArrayList<String>();
                        JSONArray description = jsonobject.getJSONArray("data");

                        for (int b = 0; b < description.length(); b++) {
                            JSONObject descobj = description.getJSONObject(b);
                            String cono = descobj.getString("coNum");
                            String desc = descobj.getString("description");
                            if (descobj.getBoolean("imported")) {
                                imported.add("1");
                            } else {
                                imported.add("0");
                            }
                            child.add(cono + " " + desc);
                            url.add(descobj.getString("link"));
                        }

                        // Add the group to the list headers
                        if (description.length() > 0) {
                            listHeaders.add(jsonobject.getString("Subcontractor"));
                            hashItems.put(String.valueOf(listHeaders.size() - 1), child);
                            hashUrls.put(String.valueOf(listHeaders.size() - 1), url);
                            hashImported.put(String.valueOf(listHeaders.size() - 1), imported);
                        }
                    }
                }

                // When every group was empty or skipped, the user is told and the activity
                // finishes on OK.
                if (listHeaders.size()>0) {
                    showListView();
                } else {
                    final AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(Filing_DisplayChangeOrders.this).create();
                    alertDialog.setMessage("No " + type + ". " + "Tap OK to return to the previous screen.");
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    alertDialog.show();
                }

            } catch(Exception e) {
                // A missing key or malformed JSON lands here after some groups may already be
                // added, but the list is never shown and no alert appears.
                Log.e("Crashing.....","Ahhhhhh");
                System.out.println("Error is " + e);
            }
        }
    };



    /**
     * Only probes the file's headers; the body is never downloaded here, and the result string is
     * always null.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Checks the file's length in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            try {

                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // connect() runs on the background thread, since AsyncTask runs doInBackground off
                // the main thread.
                conection.connect();

                // Getting file length
                int lenghtOfFile = conection.getContentLength();

                System.out.println("Lengh of file is..." + lenghtOfFile);

                // getContentLength returns -1 when the server gives no length; any other value,
                // including 0, is treated as a PDF.
                if (lenghtOfFile==-1) {
                    downloadFailed = true;
                } else {
                    downloadFailed = false;
                }

            } catch (Exception e) {
                // On an exception downloadFailed keeps its value from the previous check
                // (initially false), so the link then opens in the PDF viewer.
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }

            return null;
        }

        /**
         * After completing background task
         * open the file in a viewer
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // Unknown length: open in the image viewer
            if (downloadFailed) {
                // Uses the stored view's context to launch the viewer with the stored link, since
                // file_url is always null.
                Intent probDescIntent = new Intent(selectedView.getContext(), Filing_Image_Viewer.class);
                probDescIntent.putExtra("link", selectedLink);
                startActivity(probDescIntent);
            } else {
                // go to PDF viewer
                Intent probDescIntent = new Intent(selectedView.getContext(), Filing_PDF_Viewer.class);
                probDescIntent.putExtra("link", selectedLink);
                startActivity(probDescIntent);
            }
        }
    }


    // ---------------------------------------------------------------------
    // Launch an Alert with a message
    // ---------------------------------------------------------------------
    public void Internet_alert() {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        // Only the OK button closes the alert; touching outside it does nothing.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setMessage(" Please check your internet connection. Please try again ");
        // The listener is empty, so tapping OK just dismisses the dialog and leaves the user on
        // this screen with no retry.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }
}
