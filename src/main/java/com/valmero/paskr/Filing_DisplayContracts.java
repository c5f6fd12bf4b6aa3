/*
 * Fetches the contract documents for the stored bid from the server, groups them under company
 * headers in an expandable list, and opens a tapped entry in an image, PDF or document viewer.
 * onCreate checks connectivity, then GetDataFromServer shows a progress dialog and runs
 * getHttpResponse on a background thread. That thread stores the body in the shared response
 * field, and the handler parses it on the main thread into listHeaders and three maps keyed by
 * group index. Each map holds a parallel list of titles, URLs or imported flags, so child i means
 * the same document in all three. showListView binds these to the adapter, and PDF taps go through
 * DownloadFileFromURL, which sets downloadFailed to pick the viewer.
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

public class Filing_DisplayContracts extends Activity {
    /**
     * Company names in display order. A name's index, as a string, is its key into hashItems,
     * hashUrls and hashImported.
     */
    List<String> listHeaders;
    /**
     * Child titles per group, such as "Contract" or an attachment title.
     */
    HashMap<String, List<String>> hashItems;
    /**
     * Child links per group, in the same order as hashItems, so a child position indexes both.
     */
    HashMap<String, List<String>> hashUrls;
    /**
     * "1" or "0" per child, telling the adapter whether the document was imported.
     */
    HashMap<String, List<String>> hashImported;
    ExpandableListView listView;
    private FilingCustomExpandableImported mAdapter;
    String passedType = "0";
    /**
     * Written by the background thread and read by the handler. Null marks a failed request.
     */
    String response;
    TextView textTopTitle;
    ArrayList<String> arrayItems = new ArrayList<String>();
    ArrayList<String> arrayUrl = new ArrayList<String>();
    ArrayList<String> arrayImported = new ArrayList<String>();
    ProgressDialog progressDialog;
    /**
     * Set in DownloadFileFromURL's background step and read in onPostExecute. True when the server
     * reports no content length.
     */
    boolean downloadFailed = false;
    /**
     * The link and row of the latest PDF tap are kept here because the task only receives the URL
     * and needs a view context to start the viewer.
     */
    String selectedLink;
    View selectedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filing_expandable_list);
        listHeaders = new ArrayList<String>();
        hashItems = new HashMap<String, List<String>>();
        hashUrls = new HashMap<String, List<String>>();
        hashImported = new HashMap<String, List<String>>();

        Intent i = getIntent();
        // Sent to the server as the "type" parameter. If the extra is absent this is null, and the
        // request fails inside getQuery.
        passedType = i.getStringExtra("type");
        System.out.println("The passed type value is... " + passedType);

        ImageButton home = (ImageButton) findViewById(R.id.home_btn);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Home.class);
                startActivity(myIntent);
            }
        });

        listView = (ExpandableListView) findViewById(R.id.filing_expandable);
        textTopTitle = (TextView) findViewById(R.id.filing_list_name);
        TextView textTopHeader = (TextView) findViewById(R.id.project_name_text);

        textTopHeader.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

        // Without a connection no request is sent, and the list stays empty behind the alert.
        if (CheckInternetConnection()) {
            GetDataFromServer();
        } else {
            Internet_alert();
        }


    } //end of onCreate


    public void showListView() {
        // The adapter gets headers, titles and flags. URLs stay in hashUrls and are looked up only
        // on click.
        mAdapter = new FilingCustomExpandableImported(Filing_DisplayContracts.this, listHeaders, hashItems, hashImported);
        listView.removeAllViewsInLayout();
        listView.setAdapter(mAdapter);


        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Keys are group indices as strings, matching the puts made in the handler.
                String group = String.valueOf(groupPosition);
                List<String> link = hashUrls.get(group);
                // Because the handler appends to items and urls together, childPosition lines up
                // with the same document here.
                String scannedLink = link.get(childPosition);
                // Takes the text after the last dot as the extension, so "x.jpeg" yields "jpeg".
                String ext = scannedLink.substring(scannedLink.lastIndexOf('.') + 1);
                System.out.println("The file extension is......... " + ext);
                if(ext.equalsIgnoreCase("pdf")) {
                    selectedLink = scannedLink;
                    selectedView = v;
                    // For PDFs, the viewer is chosen only after the task checks the content
                    // length.
                    new DownloadFileFromURL().execute(scannedLink);
                } else if(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("gif")) {
                    Intent myIntent = new Intent(v.getContext(), Filing_Image_Viewer.class);
                    myIntent.putExtra("link", scannedLink);
                    startActivity(myIntent);
                } else {
                    // Other types open through an embedded Google Docs viewer. Only "&" is escaped
                    // to %26, so the link's own query parameters stay inside the url parameter
                    // instead of splitting the outer query.
                    String updLink = "http://docs.google.com/gview?embedded=true&url=" + scannedLink.replace("&","%26");
                    Intent myIntent = new Intent(v.getContext(), Filing_Doc_Viewer.class);
                    myIntent.putExtra("link", updLink);
                    startActivity(myIntent);
                }

                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }


    public void GetDataFromServer() {
        System.out.println("Getting data from server.....");
        // Dismissed by the handler once the thread reports back, whether it succeeded or failed.
        progressDialog = ProgressDialog.show(this, "", "Please wait...");
        // The network call runs off the main thread. The handler carries the result back to the
        // UI.
        new Thread() {
            public void run() {
                getHttpResponse();

                // Sent whether or not the request succeeded. After a failure, response is null,
                // so the handler shows an alert instead of parsing.
                handler.sendEmptyMessage(0);
            }

        }.start();
    }

    public void getHttpResponse()
    {

            try {
                // The bid and login ids come from saved preferences and are sent with the request.
                PrefrenceData obj = new PrefrenceData();
                String bidid = obj.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
                String loginid = obj.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
                System.out.println("Bid id is..." + bidid + " and login id is... " + loginid);

                String urlPath = ConstantClass.server_url + "/mobile/api/filingcabinet/index.cfm";
                URL url = new URL(urlPath);

                System.out.println("------ Calling filing_displaycontracts -------");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Enabling output makes HttpURLConnection send a POST with the form body below.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                List<Pair> params = new ArrayList<Pair>(3);
                params.add(new Pair("type", passedType));
                params.add(new Pair("gc_login_id", loginid));
                params.add(new Pair("bidid", bidid));
                // For type "1", login "7" and bid "42", the body is
                // "type=1&gc_login_id=7&bidid=42".
                wr.write(getQuery(params));

                wr.flush();

                StringBuffer sb = new StringBuffer();
                // getInputStream sends the request and throws on an HTTP error status. The catch
                // below then sets response to null.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                // readLine drops the line breaks, so the body is joined into one string. The JSON
                // parser does not need them.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                wr.close();
                reader.close();

                response = sb.toString();

                System.out.println("The response is....." + response);

            } catch (Exception ex) {
                System.out.println("+++CAUGHT++++");
                response = null;
            }

    }

    private String getQuery(List<Pair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair pair : params)
        {
            // The first flag puts "&" only between pairs, never before the first one.
            if (first)
                first = false;
            else
                result.append("&");

            // Keys and values are URL-encoded as UTF-8, so a space becomes "+" and "&" becomes
            // "%26".
            result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
            result.append("=");
            // A null value throws on toString. getHttpResponse's catch absorbs it, leaving
            // response null.
            result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
        }

        System.out.println("Running getquery.....");
        System.out.println("Result is..." + result);
        return result.toString();
    }

    public boolean CheckInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when no network is active.
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null) { // connected to the internet
            // A connection still being set up counts as available.
            if (activeNetwork.isConnectedOrConnecting()) {
                return true;
            }
        } else {
            return false;
        }
        // Reached when a network exists but is neither connected nor connecting.
        return false;
    }


    public void Internet_alert() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Taps outside the dialog don't close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog
                .setMessage(" Please check your internet connection. Please try again ");

        // The button has no action beyond closing the dialog, so the activity stays open with an
        // empty list.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }

        });
        alertDialog.show();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first, so the dialog closes on both the failure and the parse paths.
            progressDialog.dismiss();
            if (response == null) {
                Internet_alert();
                return;
            }
            //data is read

            try {
                JSONObject obj = new JSONObject(response);

                // Used as the screen title and in the empty-result message.
                String type_ = obj.getString("type");
                textTopTitle.setText(type_);

                // ownerA is handled only when it is a JSON object. Any other value is skipped. A
                // missing key makes get throw, and the outer catch ends parsing.
                if(obj.get("ownerA") instanceof JSONObject) {
                    List<String> items = new ArrayList<String>();
                    List<String> urls = new ArrayList<String>();
                    List<String> imageChoose = new ArrayList<String>();

                    JSONObject ownerA = obj.getJSONObject("ownerA");
                    Boolean isImported = ownerA.getBoolean("isImported");
                    String compAA = ownerA.getString("company");
                    listHeaders.add(compAA);

                    // With an empty link the company still gets a header, but with no children.
                    if ((!ownerA.getString("link").equals(""))) {
                        urls.add(ownerA.getString("link"));
                        items.add("Contract");
                        if(isImported) {
                            System.out.println("Is imported is true");
                            imageChoose.add("1");
                        } else {
                            System.out.println("Is imported is false");
                            imageChoose.add("0");
                        }

                    }

                    // The key is the index of the header just added. After ownerA and ownerB, for
                    // example, the first subcontractor gets "2".
                    hashItems.put(String.valueOf(listHeaders.size() - 1), items); // Header, Child data
                    hashUrls.put(String.valueOf(listHeaders.size() - 1), urls);
                    hashImported.put(String.valueOf(listHeaders.size() - 1), imageChoose);

                }

                // Same handling as ownerA, placed after it in the list.
                if(obj.get("ownerB") instanceof JSONObject) {
                    List<String> items = new ArrayList<String>();
                    List<String> urls = new ArrayList<String>();
                    List<String> imageChoose = new ArrayList<String>();

                    JSONObject ownerB = obj.getJSONObject("ownerB");
                    Boolean isImported = ownerB.getBoolean("isImported");
                    String compAA = ownerB.getString("company");
                    listHeaders.add(compAA);

                    if ((!ownerB.getString("link").equals(""))) {
                        urls.add(ownerB.getString("link"));
                        items.add("Contract");
                        if(isImported) {
                            System.out.println("Is imported is true");
                            imageChoose.add("1");
                        } else {
                            System.out.println("Is imported is false");
                            imageChoose.add("0");
                        }

                    }

                    hashItems.put(String.valueOf(listHeaders.size() - 1), items); // Header, Child data
                    hashUrls.put(String.valueOf(listHeaders.size() - 1), urls);
                    hashImported.put(String.valueOf(listHeaders.size() - 1), imageChoose);

                }

                // Required. If it is missing, the exception ends parsing, and owners already added
                // stay in listHeaders but the list is never shown.
                JSONArray subcontractors = obj.getJSONArray("subcontractors");
                for (int s = 0; s < subcontractors.length(); s++) {
                    JSONObject sub = subcontractors.getJSONObject(s);

                    List<String> items = new ArrayList<String>();
                    List<String> urls = new ArrayList<String>();
                    List<String> imageChoose = new ArrayList<String>();
                    String compName = sub.getString("company");
                    listHeaders.add(compName);

                    if ((!sub.getString("link").equals(""))) {
                        urls.add(sub.getString("link"));
                        items.add("Contract");
                        if(sub.getBoolean("isImported")) {
                            imageChoose.add("1");
                        } else {
                            imageChoose.add("0");
                        }
                    }

                    JSONArray attachment = sub.getJSONArray("attachment");
                    JSONArray attachmentTitle = sub.getJSONArray("attachment_title");
                    // attachment and attachment_title are read in step by index. A shorter title
                    // array throws. Attachments are always flagged "0".
                    for (int b = 0; b < attachment.length(); b++) {
                        String attChk = attachment.getString(b);
                        urls.add(attChk);
                        items.add(attachmentTitle.getString(b));
                        imageChoose.add("0");

                        System.out.println(attChk);
                        System.out.println("In sub " + s + " attachment number " + b);
                    }

                    hashItems.put(String.valueOf(listHeaders.size() - 1), items); // Header, Child data
                    hashUrls.put(String.valueOf(listHeaders.size() - 1), urls);
                    hashImported.put(String.valueOf(listHeaders.size() - 1), imageChoose);
                }


                // A header with no children still counts, so the empty-result alert appears only
                // when no company was added at all.
                if (listHeaders.size() > 0){
                    showListView();
                }
                else {
                    AlertDialog alertDialog = new AlertDialog.Builder(Filing_DisplayContracts.this).create();
                    alertDialog.setMessage("No " + type_ + ". Tap OK to return to the previous screen.");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Closing the alert finishes this activity and returns to the
                                    // previous screen.
                                    Filing_DisplayContracts.this.finish();
                                }
                            }
                    );
                    alertDialog.show();

                }

            } catch (Exception er) {
                // Parse errors are only logged. The screen is left with no list and no alert.
                Log.e("Crashing.....", "Ahhhhhh");
                System.out.println("Error is " + er);
            }

        }
    };

    /**
     * Downloads nothing. It only reads the content length to choose between the PDF and image
     * viewers.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Checks the file's content length in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // Opening the connection fetches the response headers, which hold the length.
                conection.connect();
                int lenghtOfFile = conection.getContentLength();
                System.out.println("Lengh of file is..." + lenghtOfFile);
                // getContentLength returns -1 when the length header is absent.
                if(lenghtOfFile == -1) {
                    downloadFailed = true;
                } else {
                    downloadFailed = false;
                }

            } catch (Exception e) {
                // On an exception, downloadFailed keeps its previous value. It starts false, so
                // the PDF viewer opens.
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }

            return null;
        }

        /**
         * Opens the link in the image viewer if the length is unknown, otherwise in the PDF viewer
         * **/
        @Override
        protected void onPostExecute(String file_url) {

            // selectedLink and selectedView are those stored on the tap, so a second tap made
            // before this runs replaces them.
            if(downloadFailed) {
                Intent myIntent = new Intent(selectedView.getContext(), Filing_Image_Viewer.class);
                myIntent.putExtra("link", selectedLink);
                startActivity(myIntent);
            } else {
                Intent myIntent = new Intent(selectedView.getContext(), Filing_PDF_Viewer.class);
                myIntent.putExtra("link", selectedLink);
                startActivity(myIntent);
            }
        }
    }


} //end of main class
