/*
 * Shows a form for a new RFI where the user picks a submit-to contact, drawing, specification, due
 * date and photos, then posts it to the server and uploads the photos against the id the server
 * returns. Picker activities report their choices through static lists on ConstantClass;
 * onActivityResult copies them into the labels and getHttpResponse_send copies them into the
 * request. Submitting runs in a fixed order: FormValidate, then Send_all posts the form on a
 * background thread and hands off to handler_send, which on success stores RFI_id and, if photos
 * are queued, starts SendPhoto_all, whose reply goes to handler_photo. The background threads
 * write ResponseSendJson and response_photo, and the handlers read them only after the thread
 * posts its message. The progress dialog opened by Send_all stays up through the photo upload
 * until a handler dismisses it.
 */
package com.valmero.paskr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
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
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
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
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RFI_Add extends Activity {
    /**
     * Authority passed to FileProvider.getUriForFile; it has to match a provider declared for this
     * app, or building the camera output URI throws.
     */
    private static final String CAPTURE_IMAGE_FILE_PROVIDER = "com.valmero.paskr.fileprovider";
    /**
     * Currently chosen due date, seeded with today in onCreate and replaced by the date picker;
     * mMonth is zero-based like Calendar.MONTH, so updateDisplay adds one before formatting.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    private static final int DATE_DIALOG_ID = 2;

    TextView mDateDisplay;
    TextView Enter_contact, Text_drawing, Text_Specification;

    /**
     * ResponseSendJson holds the raw reply of the form post, or null when the post failed; RFI_id
     * is the id taken from that reply and sent with each photo upload.
     */
    String ResponseSendJson, RFI_id;

    EditText editext_subject, edit_description, editext_discipline;

    ProgressDialog progressDialog;

    int Recordcount;
    String status, message;
    int onclickone;
    /**
     * Local paths of photos waiting to upload. Camera shots and picker results are appended here.
     * Camera shots are deleted from disk once every upload has gone through.
     */
    ArrayList<String> arrayImagePaths = new ArrayList<>();
    /**
     * One-based month computed by updateDisplay from mMonth.
     */
    int smonth;
    /**
     * File the camera app is told to write into; it is saved in onSaveInstanceState so the result
     * for request code 3 can still queue its path after the activity is recreated.
     */
    File photoFile;
    /**
     * Raw reply of the most recent photo upload, set to null after any upload error; parsed by
     * handler_photo.
     */
    String response_photo;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rfi_add);
        // Restores the pending camera target if the activity was recreated while the camera app
        // was in front, so onActivityResult does not lose the path.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }

        // Seeds the due date with today so the form shows a date even if the picker is never
        // opened.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        RelativeLayout rel_submit_to = (RelativeLayout) findViewById(R.id.rel_submit_to);
        RelativeLayout rel_date_open = (RelativeLayout) findViewById(R.id.rel_date_open);
        editext_subject = (EditText) findViewById(R.id.editext_subject);
        edit_description = (EditText) findViewById(R.id.edit_description);
        editext_discipline = (EditText) findViewById(R.id.editext_discipline);
        RelativeLayout rel_Specification = (RelativeLayout) findViewById(R.id.rel_Specification);
        RelativeLayout rel_drawing = (RelativeLayout) findViewById(R.id.rel_drawing);
        RelativeLayout rel_dicipline = (RelativeLayout) findViewById(R.id.rel_dicipline);
        RelativeLayout rel_addphoto = (RelativeLayout) findViewById(R.id.rel_addphoto);

        mDateDisplay = (TextView) findViewById(R.id.text_dateshow);
        Enter_contact = (TextView) findViewById(R.id.Enter_contact);
        Text_Specification = (TextView) findViewById(R.id.Text_Specification);
        Text_drawing = (TextView) findViewById(R.id.Text_drawing);

        Button submit_btn = (Button) findViewById(R.id.submit_btn);

        // Each new form starts with no photos queued.
        arrayImagePaths.clear();
        updateDisplay();

        // Submit-to, specification and drawing pickers all use request code 1; onActivityResult
        // refreshes all three labels from the static lists whichever picker returned.
        rel_submit_to.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(arg0.getContext(), RFI_Submit_To.class);
                RFI_Add.this.startActivityForResult(in, 1);
            }
        });

        rel_date_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        rel_Specification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent in = new Intent(arg0.getContext(), RFI_Specification.class);
                RFI_Add.this.startActivityForResult(in, 1);

            }
        });

        rel_drawing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent in = new Intent(arg0.getContext(), RFI_Drawing.class);
                RFI_Add.this.startActivityForResult(in, 1);
            }
        });

        rel_dicipline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        rel_addphoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            displayAddPhotoOptions();
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the soft keyboard of whichever view has focus before validating.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Only a valid form is sent; FormValidate marks each empty field itself.
                boolean result = FormValidate();
                if (result) {
                    Send_all();
                }

            }
        });

    }



    /**
     * Saves the camera target path under the same key onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    /**
     * The index of the tapped option picks the action: 0 opens the photo viewer with the queued
     * paths, 1 takes a camera shot, 2 picks existing photos, and 3 (Cancel) matches no branch, so
     * the dialog just closes.
     */
    public void displayAddPhotoOptions(){
        CharSequence [] item = {"View Photos", "Add Photo from Camera", "Add Existing Photo", "Cancel"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(RFI_Add.this);
        builder.setTitle("");
        builder.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    if (arrayImagePaths.size() > 0) {
                        Intent token3 = new Intent(getApplicationContext(), RFI_Add_Photos.class);
                        token3.putStringArrayListExtra("array", arrayImagePaths);
                        startActivity(token3);
                    } else {
                        displayMessage("No photos have been added.");
                    }
                }
                // The camera needs the CAMERA permission; when it is missing, the request uses
                // code 2 and onRequestPermissionsResult calls takePicture once it is granted.
                if (item == 1) {
                    if (ContextCompat.checkSelfPermission(RFI_Add.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(RFI_Add.this,
                                new String[]{Manifest.permission.CAMERA},
                                2);
                    }
                    else
                        takePicture();

                }
                // The gallery picker follows the same pattern with permission request code 1; the
                // picker's own result comes back under activity request code 4.
                if (item == 2) {
                    if (ContextCompat.checkSelfPermission(RFI_Add.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(RFI_Add.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                1);

                    }
                    else {
                        Intent token9 = new Intent(RFI_Add.this, DailyLog_Exist_Photos_New.class);
                        startActivityForResult(token9, 4);
                    }

                }
            }
        });
        builder.show();
    }


    /**
     * Permission request codes are separate from activity request codes: 1 is storage and opens
     * the existing-photo picker, 2 is camera and starts takePicture. A denied or cancelled
     * request, or one with empty grantResults, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent token9 = new Intent(RFI_Add.this, DailyLog_Exist_Photos_New.class);
                startActivityForResult(token9, 4);

            }
        }

        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                takePicture();

            }
        }
    }

    /**
     * Starts the camera app with an output URI pointing at a new file under the app's private
     * files dir; the result returns as request code 3, which appends photoFile to the queue.
     */
    public void takePicture(){
        Intent token2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle the capture intent, and an error
        // dialog is shown instead.
        if (token2.resolveActivity(getPackageManager()) != null) {
            // File names are IMG_ followed by the timestamp, with no extension.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date());
            String rfi_id = "IMG_" + timeStamp;

            // Files in this directory are the only ones getHttpResponse_photo deletes after
            // upload, since its cleanup matches on this path.
            File storageDir = new File(getFilesDir(), "appimages/");
            if (!storageDir.exists())
                storageDir.mkdirs();

            photoFile = new File(storageDir, rfi_id);
            // The camera app gets a content URI from the FileProvider rather than a file path,
            // because the file lives in app-private storage.
            Uri photoURI = FileProvider.getUriForFile(this, CAPTURE_IMAGE_FILE_PROVIDER, photoFile);
            token2.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            if (photoFile != null) {
                startActivityForResult(token2, 3);
            } else {
                displayMessage("Can't find directory for storage.");
            }
        }else {
            displayMessage("Error accessing camera.");
        }
    }

    /**
     * Builds a path under DCIM on external storage named by the current timestamp with a .png
     * suffix; the file itself is not created here.
     */
    private File createImageFileInExternalDir() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date());
        File storageDir = new File(Environment.getExternalStorageDirectory().getPath(), "DCIM");
        File image = new File(storageDir, timeStamp +".png");
        return image;
    }

    /**
     * Shows the message in an alert titled Error whose OK button only closes it.
     */
    private void displayMessage(String message){
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("Error");
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }

    /**
     * Opens the copy-to picker under request code 1; the ids it chooses are read from
     * ConstantClass.RFI_whocopy_Id_array when the form is posted.
     */
    public void onSelectCopy(View view) {
        Intent token6 = new Intent(view.getContext(), RFI_Who_Copy.class);
        startActivityForResult(token6, 1);
    }

    /**
     * Writes the due date into mDateDisplay as MM-dd-yyyy. The month is made one-based, the parts
     * are joined as M/d/yyyy, parsed with MM/dd/yyyy and reformatted, which pads single digits:
     * mMonth 2 and mDay 5 give 03-05- followed by the year. A parse failure is only logged and
     * leaves the old text.
     */
    private void updateDisplay() {

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM-dd-yyyy");
            smonth = mMonth + 1;

            String formattedDate = smonth + "/" + mDay + "/" + mYear;

            Date date = dateFormat.parse(formattedDate);

            formattedDate = dateFormat1.format(date);

            mDateDisplay.setText(formattedDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Called through showDialog; only DATE_DIALOG_ID yields a dialog, opened on the current mYear,
     * mMonth and mDay, and any other id gives null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        }
        return null;
    }

    /**
     * Stores the picked date, copies it into static fields on ConstantClass with the month made
     * one-based (month index 0 becomes "1"), sets DailyLog_Edit.allmethod_Varible to 1, then
     * refreshes the label.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            System.out.println("all method call++++++++++++");
            DailyLog_Edit.allmethod_Varible = 1;

            ConstantClass.PUNCHLIST_MONTH = String.valueOf(mMonth + 1);
            ConstantClass.PUNCHLIST_DAY = String.valueOf(mDay);
            ConstantClass.PUNCHLIST_YEAR = String.valueOf(mYear);

            updateDisplay();
        }
    };


    /**
     * Dispatches on request code: 1 returns from the submit-to, drawing, specification or copy-to
     * pickers, 3 from the camera, 4 from the existing-photo picker, and 6 shows a confirmation.
     * Results other than RESULT_OK are ignored, so a cancelled camera shot never queues its path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {


            // A label is set only when its list holds exactly one entry; with zero or several
            // entries it keeps its previous text.
            if (ConstantClass.RFI_SubmitTo_Name_array.size() == 1) {
                Enter_contact.setText(ConstantClass.RFI_SubmitTo_Name_array.get(0));
            }

            if (ConstantClass.RFI_Drawing_array.size() == 1) {
                Text_drawing.setText(ConstantClass.RFI_Drawing_array.get(0));
            }

            if (ConstantClass.RFI_Specification_array.size() == 1) {
                Text_Specification.setText(ConstantClass.RFI_Specification_array.get(0));
            }
        }
        if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            arrayImagePaths.add(photoFile.getAbsolutePath());
        }

        // The camera writes straight into photoFile, so that path is queued and nothing is read
        // from the returned intent.
        if(requestCode == 3 && resultCode == Activity.RESULT_OK){
            arrayImagePaths.add(photoFile.getAbsolutePath());
        }

        // The picker returns a serializable list of paths under RESULT_LOAD_IMAGE; all of them are
        // appended after any already queued.
        if(requestCode == 4 && resultCode == Activity.RESULT_OK && intent != null){
            List<String> list = (List<String>) intent.getExtras().getSerializable("RESULT_LOAD_IMAGE");
            arrayImagePaths.addAll(list);
        }

        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("RFI Photo(s) Added");
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.show();
        }
    }

    /**
     * Joins params into a form-urlencoded body: each key and value is URL-encoded as UTF-8 and
     * pairs are separated by &. For example (gc_login_id, 7) and (Data, {"a":1}) give
     * gc_login_id=7&Data=%7B%22a%22%3A1%7D. An empty list yields an empty string.
     */
    String getQuery(List<Pair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair pair : params) {
            if (first)
                first = false;
            else result.append("&");

            result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
        }

        System.out.println("Running getquery.....");
        System.out.println("Result is..." + result);
        return result.toString();


    }

    /**
     * Shows a blocking progress dialog, runs the post off the main thread, then sends message 0 to
     * handler_send, which reads ResponseSendJson on the main thread only after the post has
     * finished.
     */
    public void Send_all() {
        progressDialog = ProgressDialog
                .show(RFI_Add.this, "", "Please wait...");
        Thread thread = new Thread() {

            @Override
            public void run() {

                getHttpResponse_send();
                handler_send.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    /**
     * Posts the form as two fields: gc_login_id from preferences, and Data holding a JSON object
     * with an rfi member. The full reply text is stored in ResponseSendJson. The photo list is
     * always sent empty and rfi_id blank; photos go separately once the server has returned an id.
     */
    public void getHttpResponse_send() {
        try {
            URL url = new URL(ConstantClass.RFIUpdate_url);

            System.out.println("------ Calling rfi_add -------");

            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(
                    connection.getOutputStream());

            List<Pair> append = new ArrayList(2);

            JSONObject objData = new JSONObject();
            JSONObject objInputParams = new JSONObject();
            JSONArray jsonArrayCopytoId = new JSONArray();

            // Every selected copy-to id is sent, unlike submit-to, drawing and specification,
            // where only the first entry is used.
            for (int i = 0; i < ConstantClass.RFI_whocopy_Id_array.size(); i++) {
                jsonArrayCopytoId.put(ConstantClass.RFI_whocopy_Id_array.get(i));
            }

            JSONArray jsonArrayPhotos = new JSONArray();

            // bid_id is read from stored preferences on each post.
            PrefrenceData prefrenceData = new PrefrenceData();
            String Bid_id = prefrenceData.getPrefrenceData(
                    ConstantClass.PREF_BIDID, getApplicationContext());

            prefrenceData.getPrefrenceData(
                    ConstantClass.PREF_RFID, getApplicationContext());


            objInputParams.put("photo", jsonArrayPhotos);
            objInputParams.put("copy_to", jsonArrayCopytoId);
            objInputParams.put("bid_id", Bid_id);
            objInputParams.put("rfi_id", "");


            // An empty list is sent as an empty string rather than leaving the key out.
            if (ConstantClass.RFI_SubmitTo_Id_array.size() == 0) {
                objInputParams.put("submitted_to", "");
            } else {
                objInputParams.put("submitted_to", ConstantClass.RFI_SubmitTo_Id_array.get(0));
            }
            // Sends the label text as shown, in the MM-dd-yyyy form set by updateDisplay.
            objInputParams.put("date_required",
                    mDateDisplay.getText().toString());
            objInputParams.put("subject", editext_subject.getText().toString());
            if (ConstantClass.RFI_Specification_array.size() == 0) {
                objInputParams.put("specification", "");
            } else {
                objInputParams
                        .put("specification", ConstantClass.RFI_Specification_array.get(0));
            }

            if (ConstantClass.RFI_Drawing_array.size() == 0) {
                objInputParams.put("drawing", "");
            } else {
                objInputParams.put("drawing", ConstantClass.RFI_Drawing_array.get(0));
            }

            objInputParams.put("discipline",
                    editext_discipline.getText().toString());
            objInputParams.put("requested_info",
                    edit_description.getText().toString());

            // The fields are nested under an rfi key, and that object travels as a JSON string in
            // the Data form field.
            objData.put("rfi", objInputParams);

            String LoginUserId = prefrenceData.getPrefrenceData(
                    ConstantClass.PREF_LOGINUSERID, getApplicationContext());

            append.add(new Pair("gc_login_id", LoginUserId));
            append.add(new Pair("Data", objData.toString()));


            String query = getQuery(append);
            wr.write(query);
            wr.flush();

            // Reads the whole reply; line breaks are dropped as the lines are joined.
            StringBuffer buffer = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }

            wr.close();
            br.close();

            ResponseSendJson = buffer.toString();

            System.out.println("The response rfi_add is....." + ResponseSendJson);

        } catch (Exception e) {
            // A null reply makes new JSONObject in handler_send throw, which leads to the Server
            // not found dialog.
            ResponseSendJson = null;
            e.printStackTrace();
        }

    }

    /**
     * Clears old errors, then checks the four required inputs and marks each failing one with an
     * error and focus. Every check runs, so several errors can show at once, and focus ends on the
     * last failing field in check order: with subject and description both empty, description
     * keeps focus. Returns true only if no check failed.
     */
    public boolean FormValidate() {
        editext_subject.setError(null);
        editext_discipline.setError(null);
        edit_description.setError(null);
        Enter_contact.setError(null);

        boolean result = true;

        // These watchers clear a field's error as soon as it holds at least one character; a new
        // set is attached on each call.
        editext_subject.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editext_subject.getText().length() >= 1) {
                    editext_subject.setError(null);
                }
            }
        });

        editext_discipline.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editext_discipline.getText().length() >= 1) {
                    editext_discipline.setError(null);
                }
            }
        });

        edit_description.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edit_description.getText().length() >= 1) {
                    edit_description.setError(null);
                }
            }
        });

        Enter_contact.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Enter_contact.getText().length() >= 1) {
                    Enter_contact.setError(null);
                }
            }
        });


        // Submit-to is checked by its id list, not the label text, so an empty list fails whatever
        // the label shows.
        if (ConstantClass.RFI_SubmitTo_Id_array.size() == 0) {
            Enter_contact.requestFocus();
            Enter_contact.setError("Please enter submit to");
            result = false;
        }
        if (editext_subject.getText().toString().length() == 0) {
            editext_subject.requestFocus();
            editext_subject.setError("Please enter Subject");
            result = false;
        }
        if (editext_discipline.getText().toString().length() == 0) {
            editext_discipline.requestFocus();
            editext_discipline.setError("Please enter Discipline");
            result = false;
        }
        if (edit_description.getText().toString().length() == 0) {
            edit_description.requestFocus();
            edit_description.setError("Please enter Request information");
            result = false;
        }
        return result;
    }



    /**
     * Runs the uploads off the main thread, then sends message 0 to handler_photo, which reads
     * response_photo; handler_send starts this only after RFI_id has been set.
     */
    public void SendPhoto_all() {

        Thread thread = new Thread() {

            @Override
            public void run() {
                getHttpResponse_photo();
                handler_photo.sendEmptyMessage(0);
            }
        };
        thread.start();
    }


    public void getHttpResponse_photo() {
        try {

            // response_photo is overwritten each pass, so only the last server reply is checked.
            // An exception skips the remaining photos and clears response_photo, so nothing is
            // deleted below.
            for (int i = 0; i < arrayImagePaths.size(); i++) {
                PrefrenceData prefrenceData = new PrefrenceData();
                String LoginUser_id = prefrenceData.getPrefrenceData(
                        ConstantClass.PREF_LOGINUSERID, getApplicationContext());

                // Each photo is decoded at full size with EXIF rotation applied, then re-encoded
                // as JPEG at ConstantClass.compressionAmount quality before upload.
                Bitmap bm = decodeImage(arrayImagePaths.get(i));

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, ConstantClass.compressionAmount, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();

                MultipartPost multipartPost = new MultipartPost(ConstantClass.RFIPost_Photo_url, "UTF-8");
                // The file part is named Image when rfiVersion is 1 and image otherwise.
                multipartPost.addFilePart(ConstantClass.rfiVersion == 1 ? "Image" : "image", byteArray);
                multipartPost.addFormField("gc_login_id", LoginUser_id);
                // Ties the photo to the RFI created by the earlier form post.
                multipartPost.addFormField("rfi_id", RFI_id);
                response_photo = multipartPost.finish();
                System.out.println("Response_photo in rfi_add responsed is...." + response_photo);
            }
        } catch (Exception e) {
            System.out.println("error+" + e);
            response_photo = null;
        }
        // This runs only when no upload threw. It deletes only camera shots in the app's files
        // dir, never files chosen from existing photos.
        String cameraDir = new File(getFilesDir(), "appimages").getAbsolutePath() + File.separator;
        for (int i = 0; response_photo != null && i < arrayImagePaths.size(); i++) {
            try {
                File file = new File(arrayImagePaths.get(i));
                if (file.getAbsolutePath().startsWith(cameraDir) && file.delete()) {
                    System.out.println("Deleted file successfully");
                }
            } catch (Exception e) {
                Log.e("ERROR", "Could not delete file at path");
            }
        }
    }


    /**
     * Decodes a scaled-down bitmap: a bounds-only pass reads the size, then the sample size is the
     * smaller of width/350 and height/350, each rounded. For 4000x3000 that is round(11.43)=11 and
     * round(8.57)=9, so 9. A result of 0, as for 100x400 (0 and 1), becomes 1, and images no
     * larger than 350 on both sides decode unscaled.
     */
    private Bitmap resize(String photoPath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(photoPath, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if(width > 350 || height > 350){
            int halfWidth = Math.round((float)width / 350);
            int halfHeight = Math.round((float) height / 350);
            inSampleSize = halfWidth < halfHeight ? halfWidth : halfHeight;
        }

        if(inSampleSize == 0)
            inSampleSize = 1;

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        width = width / inSampleSize;
        height = height / inSampleSize;

        Bitmap bMap = BitmapFactory.decodeFile(photoPath, options);
        return bMap;
    }

    /**
     * Returns the full-size image turned upright from its EXIF orientation: ROTATE_90, ROTATE_180
     * and ROTATE_270 map to those angles, and any other value, mirrored ones included, or a
     * missing tag maps to 0.
     */
    private Bitmap decodeImage(String photoPath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills outWidth and outHeight, which set the area passed to createBitmap
        // below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);

        // Full decode with default options, so there is no downsampling.
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, new BitmapFactory.Options());

        try {
            ExifInterface exif = new ExifInterface(photoPath);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

            Matrix matrix = new Matrix();
            // Rotates about the center with filtering; createBitmap sizes the result to the
            // rotated bounds, so a 90-degree turn of a 4000x3000 image yields 3000x4000.
            matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);

            return rotatedBitmap;
        } catch (Exception e) {
            // If the EXIF read or the rotation throws, an unrotated copy of the same area is
            // returned instead.
            Bitmap unrotatedBitmap =
                    Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            options.outWidth,
                            options.outHeight
                    );
            Log.e("decodeImage", "Error exifinterface");
            return unrotatedBitmap;
        }

    }

    /**
     * Created with the activity, so its messages run on the main thread, where it can touch views.
     * It expects a JSON reply with Type and Message: Failed or error shows Message, and ok reads
     * Payload.rfi.rfi_id. Any parse error, including a null reply, ends in the catch.
     */
    private Handler handler_send = new Handler() {
        public void handleMessage(Message myMessage) {
            super.handleMessage(myMessage);
            try {

                System.out.println("Response+++++++++++++" + ResponseSendJson);

                JSONObject jsonobj = new JSONObject(ResponseSendJson);
                status = jsonobj.getString("Type");
                message = jsonobj.getString("Message");

                System.out.println("Type +++++++++++" + status);
                System.out.println("message +++++++++++" + message);

                // Type is matched case-sensitively against these exact strings.
                if (status.equals("Failed") || status.equals("error")) {


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();

                            AlertDialog alert = new AlertDialog.Builder(RFI_Add.this).create();
                            alert.setMessage(message);
                            alert.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            alert.show();
                        }
                    });
                } else if (status.equals("ok")) {

                    JSONObject payloadobj = jsonobj.getJSONObject("Payload");
                    JSONObject rfiobj = payloadobj.getJSONObject("rfi");
                    RFI_id = rfiobj.getString("rfi_id");

                    System.out.println("Get Rfi Id++" + RFI_id);

                    // With photos queued, the progress dialog stays open and handler_photo reports
                    // the outcome; without photos the outcome is shown here, and pressing OK
                    // returns RESULT_OK to the caller and closes the screen.
                    if (arrayImagePaths.size() != 0) {
                        SendPhoto_all();

                    } else {


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();

                                AlertDialog alert = new AlertDialog.Builder(RFI_Add.this).create();
                                alert.setMessage(message);
                                alert.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent i = new Intent();
                                        setResult(RESULT_OK, i);
                                        finish();
                                    }
                                });
                                alert.show();
                            }
                        });
                    }
                }
            } catch (Exception r) {
                System.out.println("Error on login" + r);
                // Without this the progress dialog would block the retry
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                AlertDialog alert = new AlertDialog.Builder(RFI_Add.this).create();
                alert.setCanceledOnTouchOutside(false);
                alert.setMessage("Server not found. Please try again");
                alert.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        }
    };

    /**
     * Handles the same reply shape as handler_send plus a required Code key, but only the last
     * photo's reply is checked. ok shows RFI saved and OK closes the screen with RESULT_OK; Failed
     * or error show the server message and leave the form open.
     */
    private Handler handler_photo = new Handler() {
        public void handleMessage(Message myMessage) {
            super.handleMessage(myMessage);
            try {
                JSONObject jsonobj = new JSONObject(response_photo);

                status = jsonobj.getString("Type");
                message = jsonobj.getString("Message");
                // getString throws when Code is missing, so such a reply goes to the Server not
                // found dialog.
                jsonobj.getString("Code");

                System.out.println("Type +++++++++++" + status);
                System.out.println("message +++++++++++" + message);

                if (status.equals("Failed") || status.equals("error")) {


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();

                            AlertDialog alert = new AlertDialog.Builder(RFI_Add.this).create();
                            alert.setMessage(message);
                            alert.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            alert.show();
                        }
                    });
                } else if (status.equals("ok")) {

                    progressDialog.dismiss();

                    AlertDialog alert = new AlertDialog.Builder(RFI_Add.this).create();
                    alert.setMessage("RFI saved");
                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            Intent i = new Intent();
                            setResult(RESULT_OK, i);
                            RFI_Add.this.finish();
                        }
                    });
                    alert.show();

                }
            } catch (Exception r) {
                System.out.println("Error on login" + r);
                // Without this the progress dialog would block the retry
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                AlertDialog alert = new AlertDialog.Builder(RFI_Add.this).create();
                alert.setCanceledOnTouchOutside(false);
                alert.setMessage("Server not found. Please try again");
                alert.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        }
    };
}
