/*
 * Shows a purchase order passed in through intent extras, has the camera app photograph it into
 * app-private storage, and uploads a downscaled JPEG of the photo with the order's fields as a
 * multipart post. onCreate fills the views and either asks for camera permission or opens the
 * camera. onActivityResult records the photo path, and submitting starts a worker thread that
 * fills the response field and signals the handler on the UI thread, which closes the screen. The
 * destination file and photo path survive recreation through the saved-state bundle.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class DailyLog_POPhoto extends Activity {

    /**
     * Written by the worker thread in getHttpResponse and read by the handler only after that
     * thread has sent its message.
     */
    String response;
    ProgressDialog progressDialog;
    /**
     * File the camera app writes into; it is kept across recreation so a result arriving after a
     * rotation still finds it.
     */
    File destination;
    String image_path;
    /**
     * Empty string means no photo yet; submitting and the full-screen view both check this.
     */
    String savedImagePath;

    String selectedPO;
    String selectedAmount;
    String selectedPayment;
    String selectedDivisionIds;

    TextView textPoNumber;
    TextView textAmount;
    TextView textVendor;
    TextView textType;
    TextView textCostCodes;

    /**
     * Downscaled bitmap rebuilt from the saved photo just before upload.
     */
    Bitmap bm;

    ImageView theImage;

    String selectedVendorCode;
    String selectedVendorName;
    ArrayList<String> arrayCostNames = new ArrayList<String>();

    Button buttonCamera;
    Button buttonSubmit;

    /**
     * FileProvider.getUriForFile resolves the destination file against the provider registered
     * under this authority.
     */
    private static final String CAPTURE_IMAGE_FILE_PROVIDER = "com.valmero.paskr.fileprovider";


    /**
     * Created on the UI thread, so the message sent from the upload thread is handled there, where
     * the dialog and finish may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            JSONObject jsonResponse;

            try {
                jsonResponse = new JSONObject(response);
                // The result is set before finishing so the calling screen receives RESULT_OK; if
                // the response is not a JSON object the exception is only printed and the screen
                // stays open.
                setResult(RESULT_OK);
                finish();

            }
            catch (Exception e) {
                System.out.println("Error on uploading po picture" + e);
            }

        }

    };

    /**
     * Reads the order details, fills the labels, wires the three click handlers, then checks
     * camera permission last so the camera opens over a fully built screen.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchaseorder_photo);

        textPoNumber = (TextView) findViewById(R.id.textPoNumber);
        textAmount = (TextView) findViewById(R.id.textAmount);
        textVendor = (TextView) findViewById(R.id.textVendor);
        textCostCodes = (TextView) findViewById(R.id.textCostItems);

        theImage = (ImageView) findViewById(R.id.theImage);

        buttonCamera = (Button) findViewById(R.id.camera_btn);
        buttonSubmit = (Button) findViewById(R.id.submit_btn);

        savedImagePath = "";
        // On recreation the pending camera target and any photo already taken are restored, and
        // the preview is redrawn from the file.
        if (savedInstanceState != null) {
            String dest = savedInstanceState.getString("destination");
            if (dest != null) destination = new File(dest);
            savedImagePath = savedInstanceState.getString("savedImagePath", "");
            if (! savedImagePath.equals("")) theImage.setImageBitmap(resize(savedImagePath));
        }

        String p_name = ConstantClass.DAILY_LOGS_PROJECTNAME;
        TextView project_name_text = (TextView) findViewById(R.id.project_name_text);
        project_name_text.setText(p_name);

        // The caller passes the order number, amount, payment text, vendor code and name, cost
        // item names and division ids under these keys.
        Bundle bundle = getIntent().getExtras();
        selectedPO = bundle.getString("po_number");
        selectedAmount = bundle.getString("amount");
        selectedPayment = bundle.getString("payment");
        selectedVendorCode = bundle.getString("vendor_code");
        selectedVendorName = bundle.getString("vendor_name");
        arrayCostNames = bundle.getStringArrayList("cost_code_names");
        selectedDivisionIds = bundle.getString("division_ids");

        System.out.println("Division id string...." + selectedDivisionIds);

        textPoNumber.setText("PO #" + selectedPO);

        // The whole string is underlined, so an amount of 125.00 gives "$125.00" with the span
        // covering characters 0 to 7.
        SpannableString content = new SpannableString("$" + selectedAmount);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        textAmount.setText(content);

        String vendor = "VENDOR: " + selectedVendorName;
        textVendor.setText(vendor);

        TextView textPaymentView = (TextView) findViewById(R.id.textPayment);
        textPaymentView.setText("PAYMENT: " + selectedPayment);

        // Each cost name goes on its own indented line; names A and B give "Cost Items: \n    A\n
        // B\n    ".
        StringBuilder sb = new StringBuilder( 500 );
        sb.append( "Cost Items: \n    ");
        for (int i=0; i < arrayCostNames.size(); i++) {
            sb.append(arrayCostNames.get(i) + "\n    " );
        }


        textCostCodes.setText( sb );

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitButtonPressed();
            }
        });

        buttonCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                openCamera();

            } });

        // Tapping the preview opens the full-size photo only once a photo path exists.
        theImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (! savedImagePath.equals("") ) {
                        Intent i = new Intent(v.getContext(), DisplayFullScreenImage.class);
                        i.putExtra("path", savedImagePath);
                        startActivity(i);
                    } } });

        // check for camera permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 matches the case handled in onRequestPermissionsResult, which opens
            // the camera on a grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else if (savedInstanceState == null) {
            // Only on first creation, so a rotation does not relaunch the camera over an existing
            // photo.
            openCamera();
        }
    }

    /**
     * Blocks submission with a dialog until a photo has been taken; otherwise logs the press and
     * starts the upload.
     */
    public void submitButtonPressed() {
        if ( savedImagePath.equals("") == true )
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Picture Needed");
            alertDialog.setMessage("Please take a picture before submitting.");

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                    "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();
        }
        else // image taken
        {
            PaskrLog.addText("PO Photo pressed submit button", getApplicationContext());

            submitToServer();
        }
    }


    // check for camera permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the camera permission, is handled; a denial or cancelled request
        // with empty results closes the screen.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    openCamera();
                } else {
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Builds a timestamped file name without an extension under the app's private files directory
     * and hands the camera a content URI for it.
     */
    public void openCamera() {
        Intent photoTake = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss"). format(new Date());
        String imageFileName = "IMG_" + timeStamp;

        File storageDir = new File (getFilesDir(), "appimages/");
        if(!storageDir.exists())
            storageDir.mkdirs();

        destination = new File(storageDir,  imageFileName);
        // The camera app cannot write to private storage directly, so it receives a FileProvider
        // content URI for the file instead.
        photoTake.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, CAPTURE_IMAGE_FILE_PROVIDER, destination));

        // Request code 1 is what onActivityResult checks to recognise the photo result.
        if (destination != null) startActivityForResult(photoTake, 1 );
        else displayMessage("Can't find directory for storage.");
    }


    /**
     * Shows a blocking progress dialog, then runs the network call off the UI thread; the handler
     * dismisses the dialog.
     */
    public void submitToServer()
    {
        // pop up dialog
        progressDialog = ProgressDialog.show(DailyLog_POPhoto.this, "", "Please wait...");

        // Create a new Thread
        new Thread() {
            public void run() {

               getHttpResponse();
               // Sent whether or not the request succeeded, so the progress dialog is always
               // dismissed.
               handler.sendEmptyMessage(0);
            }
        }.start();
    }


    /**
     * Runs on the worker thread: re-decodes the photo at reduced size, compresses it, reads stored
     * ids and posts everything to the expenses endpoint, storing the reply in response.
     */
    public void getHttpResponse()  {
        try
        {
            try {
                // The saved file is decoded again at reduced size rather than reusing the preview
                // drawable.
                bm = resize( savedImagePath );
            }
            catch (Exception ex)
            {
                System.out.println("Error uploading photo ......... throwing log error" );
                Log.e(ex.getClass().getName(), ex.getMessage());
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG quality 90 of 100; the resulting bytes become the photo_data file part.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byte[] byteArray = stream.toByteArray();
                  
            // get required objects
            PrefrenceData prefData = new PrefrenceData();
            // Bid and login user ids come from stored preferences, not from the intent.
            String strBidId = prefData.getPrefrenceData(ConstantClass.PREF_BIDID,
                    getApplicationContext());
            String strUserId = prefData.getPrefrenceData(
                    ConstantClass.PREF_LOGINUSERID, getApplicationContext());

            String url = ConstantClass.server_url + "/mobile/api/expenses/index.cfm";

            System.out.println( "payment type is..." + selectedPayment  );

            MultipartPost upload = new MultipartPost(url, "UTF-8");
            upload.addFilePart("photo_data", byteArray );
            upload.addFormField("bidid", strBidId );
            upload.addFormField("gc_login_id", strUserId );
            upload.addFormField("type","14");
            upload.addFormField("po_number", selectedPO );
            upload.addFormField("payment_type", "");
            upload.addFormField("credit_card", "");
            // The payment text chosen earlier is sent in credit_card_details, while payment_type
            // and credit_card go as empty fields.
            upload.addFormField("credit_card_details", selectedPayment );
            upload.addFormField("amount", selectedAmount );
            upload.addFormField("cost_items", selectedDivisionIds );
            upload.addFormField("po_vendor", selectedVendorName );

            // Whatever finish returns is kept in the shared response field for the handler to
            // parse.
            response = upload.finish();

            System.out.println("daily log purchase order photo response is...." + response);

        } catch (Exception e) {
            System.out.println("Exception! ++++++++ printing stack trace");
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no active network or it is neither connected nor connecting,
     * true otherwise.
     */
    public boolean CheckInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    /**
     * Shows an error dialog whose OK button only closes it.
     */
    private void displayMessage(String msg)
    {

        AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_POPhoto.this).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage( msg );

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        alertDialog.show();
    }

    /**
     * Tapping outside does not dismiss this alert; only its OK button closes it.
     */
    public void Internet_alert() {
        AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_POPhoto.this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setMessage(" Please check your internet connection. Please try again ");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    /**
     * First reads only the bounds, then decodes with a sample size taken from the smaller of the
     * two rounded side ratios. A 4000x3000 photo gives ratios 11 and 9, so scale is 9; the decoder
     * may use a power of two at or below it.
     */
    private Bitmap resize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        // The image is scaled down towards this size when decoded
        int height = 350;
        int width = 350;

        int scale = 1;
        if(imageWidth > width || imageHeight > height)
        {
            final int heightRatio = Math.round((float) imageHeight / (float) height);
            final int widthRatio = Math.round((float) imageWidth / (float) width);
            scale = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Turn off options and decode the image
        if (scale == 0)
        {
            scale = 1;
        }

        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        imageWidth = imageWidth / scale;
        imageHeight = imageHeight/ scale;

        return BitmapFactory.decodeFile(path, options);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the camera target and the current photo path so onCreate can restore both after
        // recreation.
        super.onSaveInstanceState(outState);
        if (destination != null) outState.putString("destination", destination.getAbsolutePath());
        outState.putString("savedImagePath", savedImagePath);
    }

    /**
     * Request code 1 is the camera result from openCamera; other codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ( requestCode == 1 )  // return from taking photo
        {
            System.out.println("Request code 1...........");
            if ( resultCode == RESULT_OK )
            {
                // The path is set only when the camera reports RESULT_OK. A later successful
                // shot replaces it, and a cancelled one keeps the earlier path.
                savedImagePath = destination.getAbsolutePath();

                // The preview shows the downscaled decode, not the full-size file.
                BitmapDrawable d = new BitmapDrawable(getResources(), resize(savedImagePath));
                theImage.setImageDrawable( d );

                System.out.println("RESULT_LOAD_IMAGEPath++" + savedImagePath);
            }

            if ( resultCode == RESULT_CANCELED )
            {
                System.out.println("Picture taking canceled");
            }
        }
    }
}
