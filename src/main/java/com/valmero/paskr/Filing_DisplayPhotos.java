/*
 * Shows the photo albums for the type passed in the starting intent as a grid, one cell per album,
 * and opens the album view when a cell is tapped. onCreate checks connectivity. GetDataFromServer
 * then shows a progress dialog and runs getHttpResponse on a worker thread, which posts form data
 * to the filing cabinet endpoint and stores the raw reply in response. The handler then runs on
 * the main thread. It parses the JSON into the parallel lists and the two position-keyed maps, and
 * builds the grid through initGridView. The adapter reads arrayUrl and arrayText by the same
 * position, so those lists and the map keys must stay in step.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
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

public class Filing_DisplayPhotos extends Activity {


    /**
     * Raw reply body, written by the worker thread and read by handler after message 0. It stays
     * null when the request throws, which handler treats as a network failure.
     */
    String response;
    /**
     * Filing category sent as the type form field. onCreate replaces the default with the intent
     * extra, which is null if the caller set none. A null value makes getQuery throw, so the
     * request fails and the alert is shown.
     */
    String passedType = "0";
    /**
     * Album names, one per album with at least one photo, indexed by grid position and passed on
     * as the album extra.
     */
    ArrayList<String> arrayItems = new ArrayList<String>();
    /**
     * Thumbnail address for each grid cell: the image of that album's first photo. The adapter
     * holds this same list, so its size is the cell count.
     */
    ArrayList<String> arrayUrl = new ArrayList<String>();
    /**
     * Caption for each grid position; for example, an album named Roof with 3 photos gives
     * "Roof\n3 Photos".
     */
    ArrayList<String> arrayText = new ArrayList<String>();
    ProgressDialog progressDialog;
    ArrayList<Bitmap> arrayImages = new ArrayList<Bitmap>();
    GridView theGridView;
    FilingRemoteAdapter theRemoteAdapter;
    /**
     * Every photo image address of an album, keyed by its grid position as a string ("0", "1",
     * ...) so onItemClick can look it up with String.valueOf(position).
     */
    HashMap<String, ArrayList<String>> hashUrls;
    /**
     * Photo descriptions, keyed the same way as hashUrls and in the same order as its addresses.
     */
    HashMap<String, ArrayList<String>> hashDescriptions;
    TextView textTopTitle;
    Context theContext;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.filing_photos);
        passedType = this.getIntent().getStringExtra("type");
        System.out.println("The passed type value is... " + passedType);


        // HOME BUTTON
        ImageButton homebtn = (ImageButton) findViewById(R.id.home_btn);
        homebtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                Intent i = new Intent(view.getContext(), Home.class);
                startActivity(i);

            }
        });

        hashUrls = new HashMap<String, ArrayList<String>>();
        hashDescriptions = new HashMap<String, ArrayList<String>>();


        textTopTitle = (TextView) findViewById(R.id.filing_list_name);

        TextView projectname = (TextView) this.findViewById(R.id.project_name_text);
        projectname.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

        // Without a network the request is never started and only the alert is shown, so the grid
        // is never built.
        if (CheckInternetConnection()) {
            GetDataFromServer();
        } else {
            Internet_alert();
        }
    }


    /**
     * Called only from handler after parsing, so the adapter is created over lists that are
     * already filled.
     */
    private void initGridView() {


        theContext = this;
        theGridView = (GridView) findViewById(R.id.filing_gridview);
        theRemoteAdapter = new FilingRemoteAdapter(theContext, arrayUrl);
        theGridView.setAdapter(theRemoteAdapter);
        theGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                Intent i = new Intent(getApplicationContext(), Filing_DisplayAlbum.class);
                // position counts only the albums that got a cell, which matches the keys written
                // in handler.
                i.putStringArrayListExtra("urls", hashUrls.get(String.valueOf(position)));
                i.putStringArrayListExtra("text", hashDescriptions.get(String.valueOf(position)));
                i.putExtra("album", arrayItems.get(position));
                System.out.println("The position is...." + position);
                startActivity(i);


            }
        });

    }


    /**
     * Downloads each thumbnail in arrayUrl order into arrayImages; failed ones are added as null,
     * so indexes stay aligned. loadImageFromUrl does blocking network I/O, so this must not run on
     * the main thread, which is why the adapter refresh is posted back to the UI thread.
     */
    public void loadAllImages() {
        for (int i = 0; i < arrayUrl.size(); i++) {
            Bitmap temp = loadImageFromUrl(arrayUrl.get(i));
            arrayImages.add(temp);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                theRemoteAdapter.notifyDataSetChanged();
            }
        });
    }


    // ALL FUNCTIONS TO GET DATA FROM SERVER
    public void GetDataFromServer() {

        System.out.println("Getting data from server.....");

        // Shown on the main thread before the worker starts; handler dismisses it when message 0
        // arrives.
        progressDialog = ProgressDialog.show(Filing_DisplayPhotos.this, "", "Please wait...");


        // The network call runs off the main thread. Message 0 is sent whether or not the request
        // worked, so the progress dialog is always dismissed. On failure response stays unset and
        // handler shows an alert instead of parsing.
        new Thread() {
            public void run() {
                getHttpResponse();
                handler.sendEmptyMessage(0);
            }
        }.start();


    }

    /**
     * Runs on the worker thread. It reads the bid and user IDs from stored preferences, posts them
     * with passedType as a URL-encoded form body, and joins the reply lines into response. Any
     * exception, such as a null field value or a failed connection, is caught and leaves response
     * unchanged.
     */
    public void getHttpResponse() {


        try {


            PrefrenceData mPrefrenceData = new PrefrenceData();
            String currentBid = mPrefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
            String gc_user_id = mPrefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
            System.out.println("Bid id is..." + currentBid + " and login id is... " + gc_user_id);


            URL url = new URL(ConstantClass.server_url + "/mobile/api/filingcabinet/index.cfm");

            System.out.println("------ Calling filing_displayphotos -------");

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // With doOutput set, HttpURLConnection sends the written body as a POST request.
            urlConnection.setDoOutput(true);
            OutputStreamWriter output_writer = new OutputStreamWriter(urlConnection.getOutputStream());
            List<Pair> params = new ArrayList<Pair>(3);
            params.add(new Pair("type", passedType));
            params.add(new Pair("gc_login_id", gc_user_id));
            params.add(new Pair("bidid", currentBid));
            output_writer.write(getQuery(params));
            output_writer.flush();

            StringBuffer php_in = new StringBuffer();
            // getInputStream sends the request and waits for the reply; an error status throws
            // here and lands in the catch below.
            BufferedReader input_reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            // readLine strips line breaks, so a multi-line JSON reply is joined into one string,
            // which JSON parsing accepts.
            while ((inputLine = input_reader.readLine()) != null)
                php_in.append(inputLine);
            output_writer.close();
            input_reader.close();
            response = php_in.toString();
            System.out.println("The response is....." + response);
        } catch (Exception e) {
            System.out.println("+++CAUGHT++++");
        }


    }

    /**
     * Builds a form body from the pairs in list order, URL-encoding both sides as UTF-8. For
     * example, type 2, gc_login_id 15 and bidid 7 give "type=2&gc_login_id=15&bidid=7", and spaces
     * become "+". A null value throws NullPointerException from toString.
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
     * Built while the activity is constructed on the main thread, so it uses that thread's looper
     * and handleMessage may touch views.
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
                Log.e("In Handler", "Below Data");
                // Each entry needs an album object with a value name and a photos array whose
                // items have description and image. A missing key throws and ends parsing; the
                // grid is then not built, although the lists keep what was already added.
                for (int index = 0; index < jArray.length(); index++) {

                    JSONObject object = jArray.getJSONObject(index);

                    JSONObject tempobj = object.getJSONObject("album");

                    JSONArray albumArray = tempobj.getJSONArray("photos");
                    String occurence = String.valueOf(albumArray.length());
                    String albumName = tempobj.getString("value");

                    //GET ALL OF THE DESCRIPTIONS AND IMAGES FOR THE ALBUM
                    ArrayList<String> descript = new ArrayList<String>();
                    ArrayList<String> allImages = new ArrayList<String>();

                    for (int x = 0; x < albumArray.length(); x++) {
                        JSONObject temp = albumArray.getJSONObject(x);
                        descript.add(temp.getString("description"));
                        allImages.add(temp.getString("image"));
                    }

                    // Albums with no photos get no cell and no map entry, so later albums shift
                    // down and grid positions count only albums that have photos.
                    if (albumArray.length() > 0) {
                        //GET THE FIRST IMAGE FROM albumArray
                        JSONObject objecttemp = albumArray.getJSONObject(0);
                        String url = objecttemp.getString("image");
                        arrayUrl.add(url);
                        arrayText.add(albumName + "\n" + occurence + " Photos");
                        arrayItems.add(tempobj.getString("value"));

                        // arrayText.size() - 1 is the index just added; for example, the third
                        // kept album is stored under "2".
                        hashDescriptions.put(String.valueOf((arrayText.size() - 1)), descript);
                        hashUrls.put(String.valueOf((arrayText.size() - 1)), allImages);

                    }
                }

                // This tests the raw entry count, not arrayUrl. A reply whose albums all have zero
                // photos therefore builds a grid with no cells and shows no dialog.
                if (jArray.length() > 0) {
                    //ONLY INIT GRIDVIEW WHEN ARRAY HAS ELEMENTS TO IT.
                    initGridView();

                } else {

                    final AlertDialog Internetalert = new AlertDialog.Builder(
                            Filing_DisplayPhotos.this).create();
                    Internetalert.setMessage("No " + theTitle + ". Tap OK to return to the previous screen.");

                    Internetalert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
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
        // A network that is still connecting counts as available, so the request may start before
        // the link is up and then fall through to the alert.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }


    // FUNCTION TO SHOW ALERT THAT THERE IS NO INTERNET CONNECTION

    public void Internet_alert() {
        final AlertDialog Internetalert = new AlertDialog.Builder(
                Filing_DisplayPhotos.this).create();
        Internetalert.setCanceledOnTouchOutside(false);
        Internetalert.setMessage(" Please check your internet connection. Please try again ");
        // The listener is empty, so tapping OK only closes the dialog and the activity stays open.
        Internetalert.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Internetalert.show();
    }


    /**
     * Fetches one image and returns it scaled to exactly 100 by 100 pixels with filtering,
     * ignoring aspect ratio; for example, a 400x200 picture is squeezed to 100x100. Returns null
     * when the address is malformed, the connection or read fails, or the bytes do not decode.
     */
    static public Bitmap loadImageFromUrl(String url) {
        Bitmap x;
        URL aURL;
        URLConnection conn;

        InputStream is;
        BufferedInputStream bis;
        try {

            aURL = new URL(url);
            conn = aURL.openConnection();
            conn.connect();

            try {
                is = conn.getInputStream();
            } catch (IOException e) {
                Log.e("CATCH", "Printing IOException...");
                e.printStackTrace();
                return null;
            }

            if (is == null) {
                Log.e("is!", "is null");

            } else {
                System.out.println("is is..." + is.toString());
            }

            bis = new BufferedInputStream(is);

            System.out.println("bis: " + bis.toString());

            x = BitmapFactory.decodeStream(bis);

            if (x == null) {
                Log.e("bm null", "bm null");
            }



            bis.close();
            is.close();

            // Content that could not be decoded cannot be scaled
            if (x == null) {
                return null;
            }

            x = Bitmap.createScaledBitmap(x, 100, 100, true);
            return x;
        } catch (IOException e) {

            Log.e("LoadImage", "CRASH");
        }


        return null;
    }


    // INNER CLASS
    public class FilingRemoteAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context mContext;
        private ArrayList<String> urls;

        public FilingRemoteAdapter(Context context, ArrayList urls) {
            mContext = context;
            this.urls = urls;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return urls.size();
        }

        public Object getItem(int position) {
            return urls.get(position);
        }

        /**
         * The position doubles as the ID; onItemClick does not use it.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a cell only when no recycled view is given and caches its two child views in a
         * ViewHolder tag. Image and caption are set on every call, because a recycled view still
         * carries the values of the position it showed before.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.filing_grid_layout, null);
                holder = new ViewHolder();
                holder.imageView = (RemoteImageView) view.findViewById(R.id.remote_image_view);
                holder.theText = (TextView) view.findViewById(R.id.grid_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.imageView.setDefaultImage(R.drawable.dowloading_image);
            holder.imageView.setImageUrl(urls.get(position));
            holder.theText.setText(arrayText.get(position));

            return view;
        }

        class ViewHolder {
            RemoteImageView imageView;
            TextView theText;
        }
    }


}
