/*
 * Lets the user build a named group of photos from the camera or from an existing-photo picker,
 * shows them in a grid, and uploads each one to a server. Paths are kept in two parallel lists:
 * urlList feeds the grid and the zoom view, and NewImageList feeds the thumbnails and the
 * submission. Both lists are seeded from the shared static ConstantClass.Filling_Add_photo_array
 * while flag is 0. The options menu starts either the camera or the picker, each behind a runtime
 * permission request that resumes in onRequestPermissionsResult, and each finished pick or capture
 * returns through onActivityResult, which appends paths and rebuilds the grid through init. Submit
 * copies NewImageList back into the shared array, and SendPhoto_all uploads that array on a worker
 * thread, then hands the server's JSON reply to handler_photo on the UI thread.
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class Filling_Add_photo extends Activity {

    /**
     * Authority passed to FileProvider.getUriForFile, which throws IllegalArgumentException if no
     * provider with this authority is declared for the app.
     */
    private static final String CAPTURE_IMAGE_FILE_PROVIDER = "com.valmero.paskr.fileprovider";

    /**
     * status and message hold the Type and Message values of the upload reply, and response_photo
     * is the raw reply, written by the worker thread and read by handler_photo.
     */
    String message; String status;String getId; String code;String response_photo;String response_closed;
    ProgressDialog progressDialog;

    /**
     * File the camera is told to write to; it is saved in onSaveInstanceState and restored in
     * onCreate, so the path survives if the activity is recreated while the camera app is in
     * front.
     */
    File destination;
    EditText edit_groupName;
    private Handler handlerg = new Handler();
    private Context mContext;
    private GridView mGridView;
    private GridView girGridView;
    private RemoteAdapter mRemoteAdapter;
    private GridView gridview = null;
    private int pos = 0;
    /**
     * Thumbnail bitmaps indexed by grid position, filled by RemoteAdapter.getView.
     */
    ArrayList<Bitmap> images=new ArrayList<>();
    ArrayList<Integer> Thumimagedefault = new ArrayList<Integer>();
    private List<String> urlList = new ArrayList<String>();
    List<String> NewImageList=new ArrayList<String>();
    public static HashMap<String, Bitmap> imageCache =new HashMap<String, Bitmap>();
    /**
     * Stays 0 until the first photo result arrives. While it is 0, init copies the shared array
     * into both lists; once it is 1, later calls to init only rebuild the adapter, so the shared
     * paths are not appended a second time.
     */
    int flag=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filling_add_photos);

        // Restores the pending capture path so that a camera result delivered after recreation
        // still knows which file was written.
        if (savedInstanceState != null && savedInstanceState.getString("destination") != null) {
            destination = new File(savedInstanceState.getString("destination"));
        }

        // Both lists start empty so that init's copy from the shared array is their only seed.
        NewImageList.clear();
        urlList.clear();

        Button submit_btn = (Button)findViewById(R.id.submit_btn);
        Button add_photo_btn = (Button)findViewById(R.id.add_photo_btn);
        TextView project_name = (TextView)findViewById(R.id.project_name);
        edit_groupName = (EditText) findViewById(R.id.edit_groupName);
        project_name.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

        init();

        add_photo_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("Tapped", "menu menu button");
                // Hide keyboard
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(edit_groupName
                                .getWindowToken(),
                        0);

                openOptionsMenu();

            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(edit_groupName.getWindowToken(), 0);

                // The shared static array is replaced rather than appended to, because
                // getHttpResponse_photo uploads exactly its contents.
                ConstantClass.Filling_Add_photo_array.clear();
                ConstantClass.Filling_Add_photo_array.addAll(NewImageList);

                if (ConstantClass.Filling_Add_photo_array.size() != 0){
                    PaskrLog.addText("CameraIcon: pressed Submit " + ConstantClass.Filling_Add_photo_array.size() + " photos in array", getApplicationContext());
                }

                // An empty group name is flagged inline on the field and stops submission; the
                // upload later uses this text as the description of every photo.
                if (edit_groupName.getText().toString().length() == 0){

                    ForegroundColorSpan fcsRed = new ForegroundColorSpan(getResources().getColor(R.color.black));

                    Spannable text = new SpannableStringBuilder(
                            "Please enter Name Group");
                    // 23 is the length of "Please enter Name Group", so the span covers the whole
                    // message.
                    text.setSpan(fcsRed, 0, 23, 0);
                    edit_groupName.requestFocus();
                    edit_groupName.setError(text); // Set error message
                }

                else if (ConstantClass.Filling_Add_photo_array.size()==0 || edit_groupName.getText().toString().length() == 0)
                {



                    // Reached with a non-empty name and no photos, so the dialog asks the user to
                    // add a photo.
                    AlertDialog alertDialog = new AlertDialog.Builder(Filling_Add_photo.this).create();
                    alertDialog.setCanceledOnTouchOutside(false);

                    if (edit_groupName.getText().toString().length() == 0){
                        alertDialog.setMessage("Please enter Name Group");
                    }
                    else {
                        alertDialog.setMessage("Please add at least one photo");
                    }

                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        } });

                    alertDialog.show();
                }
                else {
                    PaskrLog.addText("CameraIcon: sending photo group " + edit_groupName.getText().toString(), getApplicationContext());
                    // The only path that uploads, and it needs both a non-empty name and at least
                    // one photo.
                    SendPhoto_all();
                }
            }
        });

    }

    /**
     * Points the grid at a fresh RemoteAdapter over urlList. It runs from onCreate and again after
     * every photo result, so each call replaces the adapter and registers the click listener
     * again.
     */
    private void init() {
        mContext = this;
        mGridView = (GridView) findViewById(R.id.gridview);
        System.out.println("++++++++++++++++++Pragma Mark 1 ++++++++++++++++++++");

        // Seeding happens only while flag is 0: with three paths in the shared array, both lists
        // receive those three paths once.
        if (flag==0){
            for (int i = 0; i < ConstantClass.Filling_Add_photo_array.size(); i++) {
                urlList.add(ConstantClass.Filling_Add_photo_array.get(i));
                NewImageList.add(ConstantClass.Filling_Add_photo_array.get(i));

            }
        }

        mRemoteAdapter = new RemoteAdapter(mContext, urlList);
        mGridView.setAdapter(mRemoteAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long id) {

                // Tapping a cell opens ImageZoomActivity with the path at that position in
                // urlList, the same list the adapter draws from.
                Intent i = new Intent(getApplicationContext(), ImageZoomActivity.class);
                i.putExtra("photoUrl", urlList.get(position));
                startActivity(i);
                Log.d(" My File path to zoom", urlList.get(position));
            }
        });
    }

    /**
     * Opens the photo-source menu as soon as the window is attached, so the user is offered the
     * camera or existing photos on arrival.
     */
    @Override
    public void onAttachedToWindow() {
        openOptionsMenu();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * On screens whose size class is above LARGE, screenLayout is briefly set to LARGE around the
     * super call and then restored, so the shared Configuration object is left as it was.
     */
    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
        Configuration config = getResources().getConfiguration();
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }

    /**
     * Every selection first sets destination to a timestamped PNG path under DCIM; for the camera
     * item, openCamera then replaces it with its own file.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e("Menu", "was selected");

        String fileName = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date()).toString();
        File folder = new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/" + fileName + ".png");

        destination = folder;
        System.out.println("Destination before taking pic string....." + destination.toString());
        // handle item selection
        switch (item.getItemId()) {

            // Request code 1 here and 2 below are matched in onRequestPermissionsResult, which
            // continues the same action once permission is granted.
            case R.id.menu_take_photo:

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            1);
                } else {
                    // Permission has already been granted
                    openCamera();
                }

                return true;


            case R.id.menu_Exist:

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                2);

                } else {
                    // Permission has already been granted


                    Intent intent = new Intent(Filling_Add_photo.this,DailyLog_Exist_Photos_New.class);
                    // Request code 2 routes the picker's reply to the existing-photo branch of
                    // onActivityResult.
                    startActivityForResult(intent, 2);

                }

                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 resumes the camera flow and code 2 the picker flow, mirroring
        // onOptionsItemSelected; a denial starts nothing.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {


                    openCamera();

                }
            }
        if (requestCode == 2) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {


                Intent intent = new Intent(Filling_Add_photo.this,DailyLog_Exist_Photos_New.class);
                startActivityForResult(intent, 2);

                }
            }
        }



    /**
     * Creates appimages/ under the app's private files directory and names the file IMG_ plus a
     * timestamp. It passes a FileProvider content URI as EXTRA_OUTPUT so the camera app writes the
     * full image there, and the result arrives in onActivityResult with request code 1.
     */
    public void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String fileName = "IMG_" + new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date()).toString();
        // create a File object for the parent directory
        File cacheDir = new File(getFilesDir(), "appimages/");
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File folder = new File(cacheDir, fileName);

        destination = folder;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(Filling_Add_photo.this, CAPTURE_IMAGE_FILE_PROVIDER, folder));

        if(destination != null) {
            startActivityForResult(intent, 1);
        }
        else {
            displayMessage("Can't find directory for storage.");
        }
    }

    //----------METHOD TO DISPLAY A MESSAGE
    private void displayMessage(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(Filling_Add_photo.this).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(msg);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.show();
    }

    /**
     * Dispatches on request code: 1 is a camera capture whose file is at destination, and 2 is the
     * existing-photo picker, whose paths come back as a serializable list extra.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // requestCode = the value set as a parameter to startActivityForResult(...)
        // resultCode = the value set as a parameter to setResult(...) in consecutive

        System.out.println("In on activity result!!! +++++++++++");

        String picturePath = null;

        if (resultCode == Activity.RESULT_CANCELED){
            System.out.println("Result code canceled.....");

        }
        if(requestCode == 1) {
            System.out.println("Request code is 1....");
            if (resultCode == RESULT_OK) {
                // The camera reply carries no path, so the file written is the one named in
                // openCamera, read back from destination.
                picturePath = destination.getAbsolutePath();
                System.out.println("RESULT_LOAD_IMAGEPath++" + picturePath);
                System.out.println("Destination after result is..."+destination.toString());
                NewImageList.add(picturePath);
                urlList.add(picturePath);
                // Setting flag to 1 keeps init from copying the shared array again before it
                // rebuilds the grid.
                flag=1;
                init();

            }
            if (resultCode == RESULT_CANCELED) {
                System.out.println("-------------- Image saving was canceled!!! ------------------");
            }
        }
        else if (requestCode == 2){
            if (resultCode == RESULT_OK ) {


                if (data != null) {
                    final Bundle extras = data.getExtras();
                    // The picker's chosen paths come back as a List under RESULT_LOAD_IMAGE and
                    // are appended to both lists, which keeps the two lists the same length.
                    List my_lst = (List) extras.getSerializable("RESULT_LOAD_IMAGE");


                                NewImageList.addAll(my_lst);

                    urlList.addAll(my_lst);
                    flag=1;


                    init();
                }

            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A path is saved only when one exists; onCreate reads it back under the same key.
        if (destination != null) {
            outState.putString("destination", destination.getAbsolutePath());
        }
    }

    @Override
     protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a blocking progress dialog and runs the upload on a new thread, because network work
     * may not run on the UI thread, then signals handler_photo with an empty message.
     */
    public void SendPhoto_all() {
        progressDialog = ProgressDialog.show(this, "", "Please wait...");

        new Thread() {
            public void run() {
                getHttpResponse_photo();
                handler_photo.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and may show and dismiss dialogs.
     */
    private Handler handler_photo = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            progressDialog.dismiss();
            try {
                // The reply must be JSON with Type, Message and Code keys; a missing key or any
                // parse problem throws and lands in the catch, which reports the server as not
                // found.
                JSONObject jObj = new JSONObject(response_photo);
                status = jObj.getString("Type");
                message = jObj.getString("Message");
                jObj.getString("Code");
                System.out.println("Type +++++++++++" + status);
                System.out.println("message +++++++++++" + message);



                // Failed or error shows the server's Message, and ok confirms the upload and
                // finishes on OK; any other Type only dismisses the progress dialog.
                if (status.equals("Failed") || status.equals("error")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            final AlertDialog alertDialog = new AlertDialog.Builder(Filling_Add_photo.this).create();
                            alertDialog.setMessage(message);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {


                                }


                            });
                            alertDialog.show();
                        }
                    });




                }
                else if (status.equals("ok")) {


                    final AlertDialog alertDialog = new AlertDialog.Builder(Filling_Add_photo.this).create();
                    alertDialog.setMessage("Filling Cabinets Photo(s) Added");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent in = new Intent();

                            // RESULT_OK with an empty intent tells the calling screen that the
                            // group was saved.
                            setResult(RESULT_OK, in);

                            finish();


                        }
                    });
                    alertDialog.show();


                }
            } catch (Exception e) {
                System.out.println("Error on login" + e);

                progressDialog.dismiss();

                final android.app.AlertDialog alertDialog = new AlertDialog.Builder(Filling_Add_photo.this).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage("Server not found. Please try again");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });
                alertDialog.show();
            }

        }


    };

    /**
     * Sends one multipart POST per path in the shared array, each carrying the photo re-encoded as
     * JPEG at quality 100 plus the login id, the bid id and the group name from the text field.
     * response_photo is overwritten on every pass, so only the last reply reaches handler_photo.
     */
    public void getHttpResponse_photo() {
        try {

            for (int i = 0; i < ConstantClass.Filling_Add_photo_array.size(); i++) {

                android.graphics.Bitmap image = BitmapFactory.decodeFile(ConstantClass.Filling_Add_photo_array.get(i));

                byte[] byte_arr = null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, stream);
                byte_arr = stream.toByteArray();
                PrefrenceData prefrenceData = new PrefrenceData();
                // Login and bid ids are read from stored preferences on every pass.
                String gc_login_id = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, this.getApplicationContext());
                String bid_id = prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, this.getApplicationContext());


                MultipartPost post = new MultipartPost(ConstantClass.Filling_Post_Photo_url, "UTF-8");
                post.addFilePart("Image", byte_arr);
                post.addFormField("gc_login_id", gc_login_id);
                post.addFormField("bidid", bid_id);
                post.addFormField("description", edit_groupName.getText().toString());
                String ress = post.finish();
                response_photo = ress;

                System.out.println("filing_add_photo response_photo is...."+response_photo);

            }

        } catch (Exception e) {
            // The first failure stops the loop, leaving later photos unsent, and clears
            // response_photo.
            System.out.println("error+" + e);
            response_photo = null;

        }
    }


    /**
     * Decodes the bounds only, then decodes again with inSampleSize set to the smaller of the two
     * rounded ratios of size to 350. For a 1400x700 image the height ratio is 2 and the width
     * ratio is 4, so it decodes at half size, 700x350.
     */
    private Bitmap resize(String image){

        System.out.println("Bitmap Resize: "+image);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image,options);

        int heightRatio;

        if (options.outWidth > 350 || options.outHeight > 350) {
            heightRatio = Math.round(options.outHeight/(float)350);
            int widthRatio = Math.round(options.outWidth/(float)350);
            // use the smaller of the two ratios
            if (heightRatio > widthRatio) {
                heightRatio = widthRatio;
            }
        }
        else {
            heightRatio = 1;
        }

        // Rounding can give 0 when one side is under 175: for 500x100 the ratios are 0 and 1, the
        // smaller is 0, and it is reset to 1 so the image decodes at full size.
        if (heightRatio == 0) {
            heightRatio = 1;
        }

        options.inSampleSize = heightRatio;
        options.inJustDecodeBounds = false;

        int newWidth = options.outWidth/options.inSampleSize;
        int newHeight = options.outHeight/options.inSampleSize;

        Bitmap bitmapNew = BitmapFactory.decodeFile(image, options);

        return bitmapNew;
    }




    /**
     * Grid adapter over the list it is handed; init passes urlList itself, so paths added to
     * urlList appear once the grid is rebuilt.
     */
    public class RemoteAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        private List<String> urls;

        public RemoteAdapter(Context c, List urlLists) {
            mContext = c;
            this.urls = urlLists;
            inflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Keeps the image view found in a recycled cell in its tag, so findViewById runs only when
         * a cell is first inflated.
         */
        class ViewHolder {
            RemoteImageView imageView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_photo_layout,
                        null);
                holder = new ViewHolder();
                holder.imageView = (RemoteImageView) convertView.findViewById(R.id.remote_image_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every cell starts with the placeholder image.
            holder.imageView.setDefaultImage(R.drawable.dowloading_image);

            // Only positions past the shared array's size get a thumbnail decoded from
            // NewImageList. With two seeded paths and one new capture, position 2 is decoded while
            // positions 0 and 1 keep the placeholder.
            if(position >= ConstantClass.Filling_Add_photo_array.size()) {
                        Bitmap bmp = resize(NewImageList.get(position));
                        holder.imageView.setImageBitmap(bmp);
                        // images is padded with nulls so that set(position) has a slot; an empty
                        // list with position 3 first receives four nulls.
                        while (images.size() <= position) {
                            images.add(null);
                        }
                        images.set(position, bmp);
                     System.out.println("Adding bitmap to gridview at position..." + position);

            }

            return convertView;
        }
    }

    /**
     * isCached is true only when the key is present and its value is non-null, since the map can
     * hold a key mapped to null.
     */
    public class ImageCache extends WeakHashMap<String, Bitmap> {
        private static final long serialVersionUID = 1L;

        public boolean isCached(String key) {
            return containsKey(key) && (get(key) != null);
        }
    }

}
