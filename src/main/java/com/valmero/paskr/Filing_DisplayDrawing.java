/*
 * Lists the drawings of one type, grouped by category, and lets the user open each one and send a
 * PDF back to the server. On create, a worker thread posts the type, login id and bid id to the
 * filing cabinet endpoint and then signals handler, which parses the JSON on the main thread into
 * parallel header lists and per-group child lists. Tapping a child opens an image viewer for image
 * extensions. For other links, DownloadFileFromURL checks the content length to choose between the
 * image viewer and a PDF viewer started for a result. An OK result from the PDF viewer asks
 * whether to publish, then uploads temp.pdf from external storage along with the selected category
 * and drawing ids.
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
import android.os.Environment;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class Filing_DisplayDrawing extends Activity {

    ExpandableListView listView;
    private Filing_CustomExpandable mAdapter;
    /**
     * Parallel lists: index i holds the header text and the category id of group i.
     */
    List<String> listHeaders, listCategoryID;
    /**
     * Each map is keyed by the group index as a decimal string ("0", "1", ...). At one key the
     * three lists are parallel, so titles, s3 paths and drawing ids share the same child position.
     */
    HashMap<String, List<String>> hashItems, hashUrls, hashDrawingID;
    /**
     * Replaced in onCreate by the intent's "type" extra and sent as the type form field.
     */
    String passedType = "0";
    TextView textTopTitle;
    /**
     * Written by the worker threads (the list fetch and the PDF upload) and read by handler after
     * the list worker posts its message.
     */
    String response;
    ProgressDialog progressDialog;
    String selectedLink;
    String selectedCategoryID = "";
    /**
     * Set by DownloadFileFromURL in the background and read in its onPostExecute to pick a viewer.
     */
    boolean downloadFailed = false;
    View selectedView;
    /**
     * Either "0" or "1". The publish dialog sets it before sendPDF sends it as the publish field.
     */
    String selectedPublishValue = "0";
    String selectedDrawingID = "";


    /**
     * Created while the activity is constructed on the main thread, so it handles the worker's
     * empty message there, where views may be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the dialog opened in GetDataFromServer before the result is shown.
            progressDialog.dismiss();

            // If the fetch failed, response is null. The constructor then throws, and this catch
            // reports it.
            try {
                JSONObject jsonResponse = new JSONObject(response);
                String typeName = jsonResponse.getString("type");
                textTopTitle.setText(typeName);
                JSONArray dwgData = jsonResponse.getJSONArray("data");
                for (int x = 0; x < dwgData.length(); x++) {
                    JSONObject drawingCategory = dwgData.getJSONObject(x).getJSONObject("drawingCategory");
                    List<String> arrTitles = new ArrayList<String>();
                    List<String> arrURL = new ArrayList<String>();
                    List<String> arrID = new ArrayList<String>();
                    JSONArray arrDrawing = drawingCategory.getJSONArray("drawings");
                    for (int y = 0; y < arrDrawing.length(); y++)
                    {
                        JSONObject drawingEach = arrDrawing.getJSONObject(y);
                        arrTitles.add(drawingEach.getString("drawing_description"));
                        arrURL.add(drawingEach.getString("s3path"));
                        arrID.add(drawingEach.getString("drawing_id"));
                    }
                    // Categories without drawings are skipped, so group indices count only the
                    // kept categories. With category A (0 drawings) and B (2 drawings), B becomes
                    // group "0".
                    if (arrDrawing.length() > 0)
                    {
                        listHeaders.add(drawingCategory.getString("value"));
                        listCategoryID.add(drawingCategory.getString("category_id"));
                        // The key is the index of the header just added, which matches the
                        // groupPosition the list reports on a click.
                        hashItems.put(String.valueOf(listHeaders.size() - 1), arrTitles);
                        hashUrls.put(String.valueOf(listHeaders.size() - 1), arrURL);
                        hashDrawingID.put(String.valueOf(listHeaders.size() - 1), arrID);
                    }
                }

                // This tests the raw category count, not the kept groups, so data made only of
                // empty categories still reaches showListView with no groups.
                if(dwgData.length() > 0)
                {
                    showListView();
                }
                else
                {
                    AlertDialog alert = new AlertDialog.Builder(Filing_DisplayDrawing.this).create();
                    alert.setMessage("No " + typeName + ". Tap OK to return to the previous screen.");
                    alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Filing_DisplayDrawing.this.finish();
                        }
                    });
                    alert.show();
                }
            }
            catch (Exception e)
            {
                Log.e("Crashing.....", "Ahhhhhh");
                System.out.println("Error is " + e);
                Internet_alert();
            }

        }
    };

    /**
     * Posted after the upload worker returns. getPDFHttpResponse catches its own errors, so this
     * handler reports RESULT_OK and closes the screen in every case.
     */
    private Handler sendPDFHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            try
            {
                Filing_DisplayDrawing.this.setResult(Activity.RESULT_OK);
                Filing_DisplayDrawing.this.finish();
            }
            catch (Exception e)
            {
                System.out.println("Error in sending PDF..." + e);
            }
        }
    };




    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filing_expandable_list);
        // The type extra selects which drawing set the server returns.
        passedType = getIntent().getStringExtra("type");
        System.out.println("The passed type value is... " + passedType);

        ((ImageButton) findViewById(R.id.home_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(v.getContext(), Home.class);
                startActivity(intent);
            }
        });


        listView = (ExpandableListView) findViewById(R.id.filing_expandable);
        textTopTitle = (TextView) findViewById(R.id.filing_list_name);

        TextView textProjectName = (TextView) findViewById(R.id.project_name_text);
        textProjectName.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

        // The containers must exist before the fetch starts, because handler appends to them.
        listHeaders = new ArrayList<String>();
        listCategoryID = new ArrayList<String>();
        hashItems = new HashMap<String, List<String>>();
        hashUrls = new HashMap<String, List<String>>();
        hashDrawingID = new HashMap<String, List<String>>();

        // Without a network, no request is made and only the alert appears over an empty list.
        if(CheckInternetConnection())
        {
            GetDataFromServer();
        }
        else
        {
            Internet_alert();
        }
    }

    public void showListView()
    {
        // The adapter receives only headers and titles. The click listener reads URLs and ids from
        // the other maps using the same group key.
        mAdapter = new Filing_CustomExpandable(this, listHeaders, hashItems);
        listView.setAdapter(mAdapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Rebuilds the same string key that handler used when filling the maps.
                String keyName = String.valueOf(groupPosition);
                List<String> arrLinks = hashUrls.get(keyName);
                List<String> arrDrawingIDs = hashDrawingID.get(keyName);
                selectedDrawingID = arrDrawingIDs.get(childPosition);
                selectedCategoryID = listCategoryID.get(groupPosition);
                System.out.println("Header: " + listHeaders.get(groupPosition) + " ID: " + selectedCategoryID);

                String url = arrLinks.get(childPosition);
                // Takes the text after the last dot as the type. "x.jpeg" gives "jpeg".
                String extension = url.substring(url.lastIndexOf('.') + 1);
                System.out.println("The file extension is......... " + extension);

                // The comparison ignores case, so "PLAN.JPG" also opens the image viewer.
                if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("gif"))
                {
                    Intent intent = new Intent(v.getContext(), Filing_Image_Viewer.class);
                    intent.putExtra("link", url);
                    startActivity(intent);
                }
                else
                {
                    // Stored in fields because the task's onPostExecute needs the link and a
                    // context to start the viewer.
                    selectedLink = url;
                    selectedView = v;
                    new DownloadFileFromURL().execute(url);
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    public void GetDataFromServer()
    {
        System.out.println("Getting data from server.....");
        // handler dismisses this dialog once the worker signals.
        progressDialog = ProgressDialog.show(Filing_DisplayDrawing.this, "", "Please wait...");
        Thread thread = new Thread() {
            @Override
            public void run() {

                // Runs off the main thread because Android forbids network calls on it. The
                // message is sent even when the request failed.
                getHttpResponse();
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    /*method to get response from server*/
    public void getHttpResponse() {
        try {

            PrefrenceData p_data = new PrefrenceData();
            String bidid = p_data.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
            String loginid = p_data.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
            System.out.println("Bid id is..." + bidid + " and login id is... " + loginid);
    
            URL url = new URL(ConstantClass.server_url + "/mobile/api/filingcabinet/index.cfm");
            System.out.println("------ Calling filing_dailylogs -------");
            HttpURLConnection conection = (HttpURLConnection)url.openConnection();
            // Turning on output makes HttpURLConnection send a POST with the query as its body.
            conection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(conection.getOutputStream());
            
            // Produces a body such as "type=3&gc_login_id=...&bidid=..." in this order.
            List<Pair> list = new ArrayList<Pair>(3);
            list.add(new Pair<String, String>("type", passedType));
            list.add(new Pair<String, String>("gc_login_id", loginid));
            list.add(new Pair<String, String>("bidid", bidid));
            String query = getQuery(list);
    
            writer.write(query);
            writer.flush();
    
            // readLine drops line breaks, so the reply is joined into one line before parsing.
            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conection.getInputStream()));
            String line = null;
            while((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            writer.close();
            reader.close();
            // Only reached on success. On any exception, response keeps its earlier value.
            response = buffer.toString();
            System.out.println("The response is....." + response);
        }
        catch (Exception e) {
            System.out.println("+++CAUGHT++++");
        }
    }

    /**
     * Builds a form-encoded string from the pairs in list order. For example, (type,"2") and
     * (bidid,"a b") give "type=2&bidid=a+b", because URLEncoder turns a space into "+".
     */
    private String getQuery(List<Pair> params) throws UnsupportedEncodingException
    {
        StringBuilder builder = new StringBuilder();
        boolean first = true;

        for (Pair pair : params)
        {
            // The flag puts "&" only between pairs, never before the first one.
            if (first)
                first = false;
            else
                builder.append("&");

            builder.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
            builder.append("=");
            builder.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
        }
        System.out.println("Running getquery.....");
        System.out.println("Result is..." + builder);
        return builder.toString();
    }

    /*method to check internet connection*/
    public boolean CheckInternetConnection()
    {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void Internet_alert()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(Filing_DisplayDrawing.this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setMessage(" Please check your internet connection. Please try again ");

        // The button only closes the dialog, and the screen stays open.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        System.out.println("On activity result filing_displaydrawing code " + requestCode);
        if(resultCode == Activity.RESULT_OK)
        {
            System.out.println("Result is...." + resultCode);
        }

        // Request code 1 belongs to the PDF viewer started in onPostExecute. Only its OK result
        // leads to the publish question.
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                displayPublishQuestion();
            }
        }
    }

    private void displayPublishQuestion()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to publish this PDF?");
        builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                selectedPublishValue = "0";
                sendPDF();
            }
        });
        builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                selectedPublishValue = "1";
                sendPDF();
            }
        });
        // The dialog cannot be dismissed without a choice, and either button starts the upload.
        builder.setCancelable(false);
        builder.show();
    }

    public void sendPDF()
    {
        progressDialog = ProgressDialog.show(Filing_DisplayDrawing.this, "", "Please wait...");
        Thread thread = new Thread() {
            @Override
            public void run() {

                getPDFHttpResponse();
                sendPDFHandler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    public void getPDFHttpResponse()
    {
        try
        {
            PrefrenceData p_data = new PrefrenceData();
            String bidid = p_data.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
            String loginid = p_data.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());

            // Fields are added to this request in order, and finish() returns the server's reply.
            MultipartPost multipart = new MultipartPost(ConstantClass.server_url + "/mobile/api/filingcabinet/index.cfm?", "UTF-8");

            File pdfFile = new File(Environment.getExternalStorageDirectory().toString() + "/temp.pdf");
            System.out.println("pdfFile: " + pdfFile.toString());

            byte rawBytes[];
            // Reads the whole file into memory. If the file is missing, the exception jumps to the
            // catch, so no fields are added and finish() is not called.
            rawBytes = loadFile(Environment.getExternalStorageDirectory().toString() + "/temp.pdf");

            multipart.addFormField("bidid", bidid);
            multipart.addFormField("gc_login_id", loginid);
            // The type is fixed here instead of using passedType.
            multipart.addFormField("type", "98");
            multipart.addFormField("category_id", selectedCategoryID);
            multipart.addFormField("drawing_id", selectedDrawingID);
            multipart.addFormField("make_new_file", "1");
            multipart.addFormField("publish", selectedPublishValue);
            multipart.addPDF("file", rawBytes);
            System.out.println("Selected Drawing ID is: " + selectedDrawingID);

            // Overwrites response, but handler does not run again after an upload.
            response = multipart.finish();
            System.out.println("Response from sending PDF--- " + response);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1, writing only the bytes actually
     * read. A 10000-byte stream gives chunks of 8192 and 1808 bytes.
     */
    public static byte[] readFully(InputStream in) throws IOException
    {
        int br;
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((br = in.read(buffer)) != -1)
            baos.write(buffer, 0, br);
        return baos.toByteArray();
    }

    public static byte[] loadFile(String f) throws IOException
    {
        InputStream in = null;
        byte[] data;
        try
        {
            in = new FileInputStream(f);
            data = readFully(in);
        }
        finally
        {
            // Closes the stream even when readFully throws. The null check covers a failure in the
            // FileInputStream constructor.
            if (in != null)
                in.close();
        }
        return data;
    }

    /**
     * Chooses the viewer for a non-image link by opening a connection and reading only the content
     * length reported by the server.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url)
        {
            try
            {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();

                System.out.println("Lengh of file is..." + lenghtOfFile);

                // An unknown length sends the link to the image viewer, and a known length sends
                // it to the PDF viewer.
                if(lenghtOfFile == -1)
                {
                    downloadFailed = true;
                }
                else
                {
                    downloadFailed = false;
                }
            }
            catch (Exception e)
            {
                // After an exception, downloadFailed keeps its value from the previous tap (false
                // at first), so the PDF viewer opens.
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            // Runs on the main thread once doInBackground returns, so it can start an activity.
            if(downloadFailed)
            {
                Intent intent = new Intent(selectedView.getContext(), Filing_Image_Viewer.class);
                intent.putExtra("link", selectedLink);
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(selectedView.getContext(), Filing_PDF_Viewer.class);
                intent.putExtra("link", selectedLink);
                intent.putExtra("drawing", true);
                // Request code 1 links this viewer's result to onActivityResult.
                startActivityForResult(intent, 1);
            }
        }
    }



}
