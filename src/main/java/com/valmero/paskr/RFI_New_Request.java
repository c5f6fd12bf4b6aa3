/*
 * Shows one RFI fetched from the server and lets the user type a response, attach photos and
 * submit it. onCreate posts the RFI id to the view URL on a worker thread, and handler then fills
 * the screen from the JSON reply. On submit, the response is validated. With photos attached,
 * getHttpResponse_photo uploads each one as a multipart post, and handler_photo then starts
 * Send_all; without photos, Send_all runs directly. Send_all posts the answer JSON, and
 * handler_send shows the server message and finishes with RESULT_OK. arrayImagePaths is filled
 * from camera and picker results and read by the upload, arrayPhotoID carries upload ids into the
 * answer, and each response string is written by a worker thread and then read by its handler.
 */
package com.valmero.paskr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity-result request codes are 2 for the forward screen, 3 for the camera and 4 for the photo
 * picker. Permission prompts use 1 for storage and 2 for the camera, on a separate channel.
 */
public class RFI_New_Request extends Activity{
    /**
     * response holds the raw body of the view request; it stays null if that request threw, and
     * handler then shows its "Server not found" dialog.
     */
    String response,EmployeeIdID;
    String response_photo;
    EditText text_response;
    TextView EnterTask,item_name,rfi_name,project_name;
    String rfi_number_gc,rfi_response,rfi_information_requested,rfi_closed_by,rfi_x;
    int Recordcount;
    String ResponseSendJson;
    String getId;
    String message;
    /**
     * FileProvider authority for camera output; it has to match a provider declared in the app
     * manifest, or getUriForFile throws.
     */
    private static final String CAPTURE_IMAGE_FILE_PROVIDER = "com.valmero.paskr.fileprovider";
    /**
     * Absolute paths of every attached photo, both camera captures under the app's appimages
     * directory and paths returned by the picker; submit uploads them in list order.
     */
    ArrayList<String> arrayImagePaths = new ArrayList<String>();
    /**
     * Server ids of uploaded photos, as strings; only version 2 uploads add to it, and
     * getHttpResponse_send sends the list as the "photos" array.
     */
    ArrayList<String> arrayPhotoID = new ArrayList<String>();
    /**
     * Target file of the camera capture in progress; it is kept across recreation so the request 3
     * result can still add its path.
     */
    File photoFile;
    ProgressDialog progressDialog;
    String code;
    String status;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rfi_new_request);

        // Restores the pending capture path saved by onSaveInstanceState, since the camera app can
        // cause this activity to be recreated before its result arrives.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }

                // RFI id from the launching intent; it is sent as Rfi_id by the view request and
                // as rfi_id with each photo upload.
                getId = getIntent().getStringExtra("listId");
                EnterTask=(TextView)findViewById(R.id.text_request);
                text_response=(EditText)findViewById(R.id.text_response);
                item_name=(TextView)findViewById(R.id.item_name);
                rfi_name=(TextView)findViewById(R.id.Rfi_name);
                project_name=(TextView)findViewById(R.id.project_name);

                RelativeLayout buttonTakePhoto = (RelativeLayout) findViewById(R.id.rel_addphoto);
                Button submit_button = (Button) findViewById(R.id.submit_button);
                Button forwardbtn = (Button) findViewById(R.id.forward_btn);

                // Version 2 has no forward action, so the forward button is hidden and submit is
                // centered by clearing its left alignment.
                if(ConstantClass.rfiVersion == 2) {
                    forwardbtn.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams btn2layoutParams = (RelativeLayout.LayoutParams) submit_button.getLayoutParams();
                    btn2layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    btn2layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    submit_button.setLayoutParams(btn2layoutParams);
                }

                // Starts each creation with no attached photos.
                arrayImagePaths.clear();

                forwardbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hide the keyboard if a view has focus
                        View view2 = RFI_New_Request.this.getCurrentFocus();
                        if (view2 != null) {
                            InputMethodManager imm = (InputMethodManager) RFI_New_Request.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                        }
                        // RFI_Forward_To returns under request code 2; onActivityResult then
                        // passes RESULT_OK on as this activity's own result.
                        Intent intentForward = new Intent(view.getContext(), RFI_Forward_To.class);
                        startActivityForResult(intentForward, 2);

                    }
                });

                submit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hide the keyboard if a view has focus
                        View view2 = RFI_New_Request.this.getCurrentFocus();
                        if (view2 != null) {
                            InputMethodManager imm = (InputMethodManager) RFI_New_Request.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                        }

                        // Nothing is sent while the response box is empty; the progress dialog
                        // shown here is dismissed by handler_photo on failure or otherwise by
                        // handler_send.
                        if (FormValidate()) {
                            progressDialog = ProgressDialog.show(RFI_New_Request.this, "", "Please wait...");
                            if (arrayImagePaths.size() != 0) {
                                PaskrLog.addText("RFI_New_Request pressed submit, sending with " + arrayImagePaths.size() + " photos", getApplicationContext());
                                SendPhoto_all();
                            } else {
                                PaskrLog.addText("RFI_New_Request pressed submit, sending without photos", getApplicationContext());
                                Send_all();
                            }
                        }
                    }
                });

                buttonTakePhoto.setOnClickListener(new View.OnClickListener()
                 {
                     @Override
                     public void onClick(View v)
                     {
                         displayAddPhotoOptions();
                     }
                 }
                );

                // The RFI is only fetched when a network is active; otherwise the alert is shown
                // and the text fields stay empty.
                if(CheckInetenetConnection()){
                    Name_all();
                }else{
                    Internet_alert();
                }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    /**
     * Menu index 3, Cancel, matches none of the branches below, so choosing it only closes the
     * dialog.
     */
    public void displayAddPhotoOptions() {
        final CharSequence[] items = {"View Photos", "Add Photo from Camera", "Add Existing Photo", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(RFI_New_Request.this);
        builder.setTitle("");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int i)
            {
                // View gallery images
                if (i == 0)
                {
                    if(arrayImagePaths.size() > 0){
                        PaskrLog.addText("RFI_New_Request pressed view photos", getApplicationContext());

                        Intent intent = new Intent(getApplicationContext(), RFI_Add_Photos.class);
                        intent.putStringArrayListExtra("array", arrayImagePaths);
                        startActivity(intent);
                    } else {
                        displayMessage("No photos have been added.");
                    }
                }

                // Add photo from camera
                if(i == 1)
                {
                    PaskrLog.addText("RFI_New_Request pressed take photo from camera", getApplicationContext());
                    // Without camera permission, the capture continues from
                    // onRequestPermissionsResult under code 2 once the user grants it.
                    if(ContextCompat.checkSelfPermission(RFI_New_Request.this, android.Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(RFI_New_Request.this, new String[] {android.Manifest.permission.CAMERA}, 2);
                    } else {
                        takePicture();
                    }
                }

                // Add exist photo
                if (i == 2)
                {
                    PaskrLog.addText("RFI_New_Request pressed add photos from library", getApplicationContext());
                    // Without storage permission, the picker is opened from
                    // onRequestPermissionsResult under code 1 after a grant; a denial leaves
                    // things unchanged.
                    if(ContextCompat.checkSelfPermission(RFI_New_Request.this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(RFI_New_Request.this, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else {
                        Intent intentPick = new Intent(RFI_New_Request.this, DailyLog_Exist_Photos_New.class);
                        startActivityForResult(intentPick, 4);
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Resumes whichever action needed the permission: code 1 opens the picker and code 2 starts
     * the camera. An empty or denied result does nothing.
     */
    public void onRequestPermissionsResult(int permCode, String[] perm, int[] granted) {
        super.onRequestPermissionsResult(permCode, perm, granted);
        if(permCode == 1) {
            if(granted.length > 0 && granted[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intentPick = new Intent(RFI_New_Request.this, DailyLog_Exist_Photos_New.class);
                startActivityForResult(intentPick, 4);
            }
        }
        if(permCode == 2) {
            if(granted.length > 0 && granted[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            }
        }
    }

    // Take a photo with the camera into the app's internal image directory
    public void takePicture()
    {
        // Create intent to take a photo and return control to the calling application
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Check if device can take pictures
        if (intent.resolveActivity(getPackageManager()) != null)
        {
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date());
            String imageFileName = "IMG_" + timeStamp;
            // Files go under the app's private files directory; the FileProvider URI below is what
            // lets the camera app write there.
            File storageDir = new File(this.getFilesDir(), "appimages/");
            // Create the storage directory if it doesn't exist
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            photoFile = new File(storageDir, imageFileName);

            Uri photoUri = FileProvider.getUriForFile(this, CAPTURE_IMAGE_FILE_PROVIDER, photoFile);
            // The camera writes the full image to photoFile rather than returning a thumbnail, so
            // onActivityResult only needs to record the path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // If there is a photo file then start the camera intent
            if (photoFile != null)
            {
                PaskrLog.addText("RFI_New_Request using internal app photo directory workaround", getApplicationContext());
                startActivityForResult(intent, 3);
            }
            else
            {
                PaskrLog.addText("RFI_New_Request ERROR: no directory for photo storage", getApplicationContext());
                displayMessage("Can't find directory for storage.");
            }
        }
        else
        {
            displayMessage("Error accessing camera.");
        }
    }

    // Build a path for an image file in the external DCIM directory
    private File createImageFileInExternalDir() throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date());
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/" + timeStamp + ".png");
        return file;
    }

    /**
     * Shows msg in an alert titled "Error" whose OK button only closes it.
     */
    private void displayMessage(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    } });

        alertDialog.show();
    }

    /**
     * Each request code is handled on its own, and a cancelled result adds nothing to
     * arrayImagePaths.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 2) && (resultCode == RESULT_OK)){
            setResult(RESULT_OK, new Intent());
        }
        // If the request was taking a photo and it was successful
        if ((requestCode == 3) && (resultCode == RESULT_OK)) {
            // Relies on photoFile set by takePicture, or restored in onCreate, before the camera
            // returned.
            arrayImagePaths.add(photoFile.getAbsolutePath());
        }

        if ((requestCode == 4) && (resultCode == RESULT_OK)) {
            if (data != null) {
                // The picker returns its chosen paths as a serializable list under
                // RESULT_LOAD_IMAGE, and they are appended after any existing ones.
                ArrayList<String> temp = (ArrayList<String>) data.getExtras().getSerializable("RESULT_LOAD_IMAGE");
                arrayImagePaths.addAll(temp);
            }
        }
    }
    /**
     * True when there is an active network that is connected or connecting; it says nothing about
     * whether the server is reachable.
     */
    public boolean CheckInetenetConnection() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * The alert cannot be dismissed by touching outside it, so the user has to press OK; OK only
     * closes it and does not retry the fetch.
     */
    public void Internet_alert(){
        AlertDialog alertDialog = new AlertDialog.Builder(RFI_New_Request.this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setMessage(" Please check your internet connection. Please try again ");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        alertDialog.show();
    }

    /**
     * The request runs on a worker thread because Android does not allow network calls on the main
     * thread. The handler message is sent even when getHttpResponse failed, so the progress dialog
     * is always dismissed.
     */
    public void Name_all() {

        progressDialog = ProgressDialog.show(RFI_New_Request.this, "", "Please wait...");

        new Thread() {
            public void run() {
                getHttpResponse();
                handler.sendEmptyMessage(0);

            }
        }.start();
    }

    /**
     * Posts a form body of login id, bid id, RFI id and version, and stores the whole reply in
     * response; its lines are joined with no separators.
     */
    public void getHttpResponse(){

        try {

            URL url = null;
            url = new URL(ConstantClass.RFIView_url);

            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            PrefrenceData prefrenceData = new PrefrenceData();
            String ID = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
            String BID = prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
            // Values are joined into the body as they are, without URL encoding, unlike the pairs
            // built by getQuery.
            String postData = "gc_login_id=" + ID + "&bidid=" + BID+ "&Rfi_id=" + getId +
                    "&vnum=" + ConstantClass.rfiVersion;
            System.out.println("Sending this data in RFI_New_Request "+postData);

            wr.write(postData);
            wr.flush();

            // Get the server response
            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;

            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            wr.close();
            reader.close();
            System.out.println("Response++" + buffer.toString());
            response = buffer.toString();

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views directly.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            // Process the JSON
            try {
                // Create a new JSON object from the response
                JSONObject subObject = new JSONObject(response);
                String status = subObject.getString("Type");
                message = subObject.getString("Message");
                String code = subObject.getString("Code");
                System.out.println("Type +++++++++++" + status);
                System.out.println("message +++++++++++" + message);
                System.out.println("code +++++++++++" + code);

                // Type is compared case-sensitively; only "Failed" and "error" count as failure
                // and show the server's own message.
                if(status.equals("Failed")||status.equals("error")){

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Recordcount = 0;
                            AlertDialog alertDialog = new AlertDialog.Builder(RFI_New_Request.this).create();
                            alertDialog.setMessage(message);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.show();
                        }
                    });

                }
                else {
                    // Get second-level JSON
                    JSONObject dataObject = subObject.getJSONObject("Payload");
                    JSONArray add = dataObject.getJSONArray("Results");
                    // recordcount arrives as a string; a value that is not numeric throws
                    // NumberFormatException and ends in the "Server not found" dialog.
                    Recordcount = Integer.parseInt(dataObject.getString("recordcount"));
                    System.out.println("Record count++" + Recordcount);

                    // Each result overwrites the rfi_ fields and the two header views and is
                    // appended to the shared ConstantClass lists. With two results the lists grow
                    // by two, and the screen shows the second result.
                    for (int i = 0; i < add.length(); i++) {
                        JSONObject rfi_combine = add.getJSONObject(i);
                        rfi_number_gc = rfi_combine.getString("rfi_number_gc");
                        rfi_response = rfi_combine.getString("response");
                        rfi_information_requested = rfi_combine.getString("information_requested");
                        rfi_closed_by = rfi_combine.getString("closed_by");
                        rfi_x = rfi_combine.getString("rfi_x");
                        ConstantClass.RFI_number_gc_array.add(rfi_number_gc);
                        ConstantClass.RFI_response_array.add(rfi_response);
                        ConstantClass.RFI_information_requested_array.add(rfi_information_requested);
                        ConstantClass.RFI_closed_by_array.add(rfi_closed_by);
                        ConstantClass.RFI_rfi_x_array.add(rfi_x);
                        rfi_name.setText(rfi_x);
                        project_name.setText("GC " + rfi_number_gc);
                        System.out.println("rfi_number_gc+++++++++" + rfi_number_gc);
                    }
                    // The request text and prior response are only shown, rendered from HTML, when
                    // Type is exactly "ok". Any other non-failure type fills only the headers.
                    if (status.equals("ok")) {
                        EnterTask.setText(Html.fromHtml(rfi_information_requested));
                        text_response.setText(Html.fromHtml(rfi_response));
                    }
                }
            }
            catch (Exception e) {
                System.out.println("Error on login" + e);
                AlertDialog alertDialog = new AlertDialog.Builder(RFI_New_Request.this).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage("Server not found. Please try again");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }

        }
    };

    /**
     * Posts the answer on a worker thread, then lets handler_send process ResponseSendJson on the
     * main thread.
     */
    public void Send_all() {

        new Thread() {
            public void run() {
                getHttpResponse_send();
                handler_send.sendEmptyMessage(0);

            }
        }.start();
    }

    /**
     * Builds the answer JSON, sends it form-encoded and keeps the reply in ResponseSendJson, or
     * null after any exception.
     */
    public void getHttpResponse_send() {

        try {

            URL url = new URL(ConstantClass.RFIAnswer_url);
            System.out.println("------ Calling rfi new request send_all -------");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            List<Pair> pair = new ArrayList<Pair>(3);
            JSONObject firstJsonObj = new JSONObject();
            JSONObject secondJsonObj = new JSONObject();

            PrefrenceData prefrenceData = new PrefrenceData();

            String BID = prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
            // The rfi_id sent with the answer comes from saved preferences, not from the listId
            // intent extra used by the view and photo requests.
            String rfid = prefrenceData.getPrefrenceData(ConstantClass.PREF_RFID, getApplicationContext());

            secondJsonObj.put("bid_id", BID);
            secondJsonObj.put("rfi_id",rfid );
            secondJsonObj.put("response", text_response.getText().toString());
            secondJsonObj.put("photos", new JSONArray(arrayPhotoID));
            // Resulting shape: {"rfi":{"bid_id":..., "rfi_id":..., "response":...,
            // "photos":[...]}}. photos is empty unless version 2 uploads recorded ids.
            firstJsonObj.put("rfi", secondJsonObj);

            String ID = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
            pair.add(new Pair("gc_login_id", ID));

            pair.add(new Pair("vnum", Integer.toString(ConstantClass.rfiVersion)));
            // Version 1 sends the JSON under the key "Data" and other versions under "data".
            if(ConstantClass.rfiVersion == 1) {
                pair.add(new Pair("Data", firstJsonObj.toString()));
            } else {
                pair.add(new Pair("data", firstJsonObj.toString()));
            }

            wr.write( getQuery(pair));
            wr.flush();

            // Get the server response
            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;

            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            wr.close();
            reader.close();
            ResponseSendJson = buffer.toString();
            System.out.println("Response+++++++++++++" + ResponseSendJson);

        } catch (Exception e) {
            ResponseSendJson = null;
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other two handlers, it reads Type and Message from inside Payload, not from the
     * top level of the reply.
     */
    private Handler handler_send = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Process the JSON
            try {
                // Create a new JSON object from the response
                JSONObject jsonObject = new JSONObject(ResponseSendJson);
                JSONObject jsonObject1 = jsonObject.getJSONObject("Payload");

                status = jsonObject1.getString("Type");
                message = jsonObject1.getString("Message");

                System.out.println("Type +++++++++++" + status);
                System.out.println("message +++++++++++" + message);

                if(status.equals("Failed")||status.equals("error")){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            AlertDialog alertDialog = new AlertDialog.Builder(RFI_New_Request.this).create();
                            alertDialog.setMessage(message);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.show();

                        }
                    });
                }
                else if(status.equals("ok")){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            AlertDialog alertDialog = new AlertDialog.Builder(RFI_New_Request.this).create();
                            alertDialog.setMessage(message);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                // Only after the user confirms the success message does the
                                // activity return RESULT_OK and close.
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent I=new Intent();
                                    setResult(RESULT_OK, I);
                                    finish();
                                }
                            });
                            alertDialog.show();
                        }
                    });
                }
            }
            catch (Exception e) {
                System.out.println("Error on login" + e);
                progressDialog.dismiss();
                AlertDialog alertDialog = new AlertDialog.Builder(RFI_New_Request.this).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage("Server not found. Please try again");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }

        }
    };

    /**
     * Joins pairs as key=value with '&' between them, encoding both sides as UTF-8 form data. For
     * example, (gc_login_id, "7") and (vnum, "2") give "gc_login_id=7&vnum=2". Spaces become '+',
     * and JSON braces and quotes become percent escapes. A null key or value throws
     * NullPointerException from toString.
     */
    private String getQuery(List<Pair> pairs) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        boolean first = true;

        for (Pair pair : pairs) {
            if (first)
                first = false;
            else
                query.append("&");

            query.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
            query.append("=");
            query.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
        }
        System.out.println("Running getquery.....");
        System.out.println("Result is..."+query);
        return query.toString();
    }

    /**
     * Uploads all photos on a worker thread; handler_photo then either reports a failure or calls
     * Send_all.
     */
    public void SendPhoto_all() {

        new Thread() {
            public void run() {
                getHttpResponse_photo();
                handler_photo.sendEmptyMessage(0);

            }
        }.start();
    }

    /**
     * Uploads each path in order and counts successes in uploaded, so the cleanup below can tell
     * whether every photo went through.
     */
    public void getHttpResponse_photo() {

        int uploaded = 0;
        try {
            for(int i=0; i<arrayImagePaths.size(); ++i) {
                PrefrenceData prefrenceData = new PrefrenceData();
                String ID = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());

                // decodeFile returns null for a file it cannot decode, and compress then throws;
                // the outer catch sets response_photo to "", which handler_photo reports as
                // "Server not found".
                Bitmap bitmap = BitmapFactory.decodeFile(arrayImagePaths.get(i));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, ConstantClass.compressionAmount, stream);
                byte[] byteArray = stream.toByteArray();

                MultipartPost multipart = new MultipartPost(ConstantClass.RFIPost_Photo_url, "UTF-8");

                // The file part is named "Image" for version 1 and "image" otherwise; the other
                // form fields are the same for both.
                if (ConstantClass.rfiVersion == 1) {
                    multipart.addFilePart("Image", byteArray);
                } else {
                    multipart.addFilePart("image", byteArray);
                }
                multipart.addFormField("gc_login_id", ID);
                multipart.addFormField("rfi_id", getId);
                multipart.addFormField("vnum", Integer.toString(ConstantClass.rfiVersion));
                multipart.addFormField("for_discussion", "1");
                multipart.addFormField("discussion_id", "0");

                // response_photo is overwritten on each pass. A failed reply stops the loop, so
                // handler_photo sees it.
                response_photo = multipart.finish();
                // optString gives "" when Type is absent, so such a reply counts as a success. A
                // body that is not JSON throws and ends the whole loop through the outer catch.
                String photoType = new JSONObject(response_photo).optString("Type");
                if (photoType.equals("Failed") || photoType.equals("error")) {
                    break;
                }
                uploaded++;

                System.out.println("rfinewrequest response_photo  is...."+response_photo);

                //Gets the ID of the photo for version 2
                if (ConstantClass.rfiVersion == 2) {
                    try {
                        JSONObject subObject = new JSONObject(response_photo);
                        JSONObject dataObject = subObject.getJSONObject("Payload");
                        JSONObject dailylog = dataObject.getJSONObject("dailylog");

                        // A missing Payload, dailylog or dphot_id is only logged, so the photo
                        // still counts as uploaded but adds no id to the answer.
                        arrayPhotoID.add(Integer.toString(dailylog.getInt("dphot_id")));
                        System.out.println("Added value to arrayPhotoID...." + Integer.toString(dailylog.getInt("dphot_id")));
                    } catch (Exception ex) {
                        Log.e("Error photo response", ex.toString());
                    }
                }
            }
        } catch (Exception e){
            System.out.println("error+"+e);
            response_photo = "";
        }

        // Only after every listed photo is uploaded, the camera files in the app's image
        // directory are deleted from disk. The paths stay in arrayImagePaths.
        String appImagesDir = new File(getFilesDir(), "appimages").getAbsolutePath() + File.separator;
        // The condition is checked on every pass, so one failure skips all deletion. With three
        // paths and a failed second upload, uploaded is 1 and no file is removed. Picked photos
        // outside appimages are never deleted.
        for(int i=0; uploaded == arrayImagePaths.size() && i<arrayImagePaths.size(); ++i) {
            try {
                File fdelete = new File(arrayImagePaths.get(i));
                if(fdelete.getAbsolutePath().startsWith(appImagesDir) && fdelete.delete()) {
                    System.out.println("Deleted file successfully");
                }
            } catch(Exception e) {
                Log.e("ERROR", "Could not delete file at path");
            }
        }
    }

    /**
     * Judges the whole batch by response_photo, which holds the reply of the last upload
     * attempted: the failing one after a break, or the final success.
     */
    private Handler handler_photo = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                //Create a new JSON object from the response
                JSONObject jsonObject = new JSONObject(response_photo);
                status = jsonObject.getString("Type");
                message = jsonObject.getString("Message");
                String code = jsonObject.getString("Code");
                System.out.println("Type +++++++++++" + status);
                System.out.println("message +++++++++++" + message);


                if(status.equals("Failed")||status.equals("error")){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            AlertDialog alertDialog = new AlertDialog.Builder(RFI_New_Request.this).create();
                            alertDialog.setMessage(message);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.show();
                        }
                    });

                }
                else if(status.equals("ok")){
                    System.out.println("CALLED SEND ALL!!!!");
                    // The progress dialog stays up through the answer post and is dismissed by
                    // handler_send.
                    Send_all();
                }

            }
            catch (Exception e) {
                System.out.println("Error on login" + e);
                progressDialog.dismiss();
                AlertDialog alertDialog = new AlertDialog.Builder(RFI_New_Request.this).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage("Server not found. Please try again");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        }
    };

    /**
     * Returns false and shows an error on the response box when it is empty. Whitespace alone
     * counts as text and passes.
     */
    public boolean FormValidate() {
        boolean validate = true;
        text_response.setError(null);

        if (text_response.getText().toString().length() == 0) {
            text_response.requestFocus();
            text_response.setError("Please enter Response");
            validate = false;
        }

        //Hides the error once the user enters text
        text_response.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (text_response.getText().length()>=1) {
                    text_response.setError(null);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        return validate;
    }
}
