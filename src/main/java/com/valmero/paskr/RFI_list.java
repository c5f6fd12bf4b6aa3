/*
 * Shows the list of RFIs for the current project. onCreate checks the network and calls Name_all,
 * which shows a progress dialog and runs getHttpResponse on a background thread. That thread
 * clears the shared ConstantClass lists and POSTs the login and bid ids read from preferences. On
 * the main thread, handler then parses the JSON reply, fills the parallel name, respond, id and
 * forwarded lists, may switch ConstantClass.rfiVersion to 2, and calls show_data to bind
 * ImageAdapter. Rows and add controls open other screens with request code 1, and a RESULT_OK
 * return reloads the list through Name_all.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class RFI_list extends Activity {
    ListView listView;
    ProgressDialog progressDialog;
    int SCREEN_WIDTH, onclickone;
    /**
     * response holds the raw reply body, written by the background thread and read by handler; it
     * is null when the request threw.
     */
    String response, message, code, status;
    /**
     * Row count reported by ImageAdapter.getCount. show_data sets it from the size of
     * RFI_Get_id_array, and Name_all sets it to 0 before the lists are cleared.
     */
    private int count;
    private int Recordcount;
    int inloop = 0, smonth;
    protected static String Get_User_Id;
    private int mYear, mMonth, mDay;
    private static final int DATE_DIALOG_ID = 2;
    int changeMethod = 0;

    //**  calling on create method when activity call
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rfi_list);

        //** default to version 1 until the server reports otherwise
        ConstantClass.rfiVersion = 1;
        // Emptied so version-1 screens see no cost codes; handler replaces it only when the reply
        // carries vnum 2.
        ConstantClass.arrayRfiCostCodes = new JSONArray();

        System.out.println("RFI_list size of arrayRfiCostCodes should be 0 and it is...." + ConstantClass.arrayRfiCostCodes.length());

        RelativeLayout addBtn = (RelativeLayout) findViewById(R.id.add_btn);
        //** on click event of add button
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PaskrLog.addText("RFI_list pressed add button", getApplicationContext());

                // Cleared so the add screen starts with no photo files left over from an earlier
                // RFI.
                ConstantClass.RFI_photo_file_array.clear();

                // rfiVersion stays 1 until handler reads vnum 2, so pressing add before the reply
                // arrives opens RFI_Add even for a version-2 project.
                if (ConstantClass.rfiVersion == 2) {
                    Intent all_logs = new Intent(arg0.getContext(), RFI_AddVersionTwo.class);
                    // Request code 1 is what onActivityResult checks before reloading the list.
                    startActivityForResult(all_logs, 1);
                } else {
                    Intent all_logs = new Intent(arg0.getContext(), RFI_Add.class);
                    startActivityForResult(all_logs, 1);
                }


            }
        });
        //** on click event of add button Image
        ImageButton addImg = (ImageButton) findViewById(R.id.add_image);
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                PaskrLog.addText("RFI_list pressed add image button", getApplicationContext());


                // Same path as the add button above: the photo list is cleared and the screen is
                // chosen by rfiVersion.
                ConstantClass.RFI_photo_file_array.clear();

                if (ConstantClass.rfiVersion == 2) {
                    Intent all_logs = new Intent(arg0.getContext(), RFI_AddVersionTwo.class);
                    startActivityForResult(all_logs, 1);
                } else {
                    Intent all_logs = new Intent(arg0.getContext(), RFI_Add.class);
                    startActivityForResult(all_logs, 1);
                }
            }
        });


        //** set Project name
        TextView project_name = (TextView) findViewById(R.id.project_name);
        project_name.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
        Log.d("Pojectname", ConstantClass.DAILY_LOGS_PROJECTNAME);

        listView = (ListView) findViewById(R.id.list);
        if (CheckInetenetConnection())    //** checking internet connection
        {
            Name_all();                  //** call Name_all() if internet connection is ok
        } else {
            Internet_alert();            //** call Internet_alert() if internet connection is not ok
        }

    }

    //**  from here set list values
    public void show_data() {
        // getView indexes the name, respond and forwarded lists by the same position, so those
        // lists must be at least this long; handler adds one entry to each per result to keep them
        // aligned.
        count = ConstantClass.RFI_Get_id_array.size();
        System.out.println("count id+++++" + count);
        System.out.println("Recordcount show+++++" + Recordcount);
        // Drops the old row views before a fresh adapter is bound, so no stale rows remain on
        // screen.
        listView.removeAllViewsInLayout();
        ImageAdapter adapter = new ImageAdapter(RFI_list.this);
        listView.setAdapter(adapter);
    }
    //**  checking internet connection

    public boolean CheckInetenetConnection() {
        ConnectivityManager tel = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = tel.getActiveNetworkInfo();

        // Also true while a connection is still being set up; false when there is no active
        // network at all.
        return info != null && info.isConnectedOrConnecting();
    }

    //**  calling Internet_alert() method if internet connection not ok
    public void Internet_alert() {
        // The dialog only informs the user: its OK button does nothing and the list is not
        // reloaded.
        AlertDialog alertDialog = new AlertDialog.Builder(RFI_list.this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setMessage(" Please check your internet connection. Please try again ");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    //**  calling getHttpResponse in thread and use Handler for checking completed or not
    public void Name_all() {
        // The shown list reads the shared lists, so it must show no rows while the thread
        // clears them.
        count = 0;
        if (listView.getAdapter() != null) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
        // Dismissed in handler, which receives a message on both success and failure.
        progressDialog = ProgressDialog.show(RFI_list.this, "",
                "Please wait...");
        // The request runs off the main thread because Android throws NetworkOnMainThreadException
        // for network calls made on the UI thread.
        new Thread() {
            public void run() {
                getHttpResponse();
                // Sent even when the request failed, so the progress dialog is always dismissed;
                // in that case response is left null.
                handler.sendEmptyMessage(0);
            }
        }.start();

    }

    //**  calling getHttpResponse and sending request and getting response

    public void getHttpResponse() {

        try {
            // Clearing happens before the request, so the lists are already empty if the request
            // fails. Besides the four lists the row view reads, this also empties lists that other
            // RFI screens use.
            ConstantClass.RFI_Get_name_array.clear();
            ConstantClass.RFI_Get_id_array.clear();
            ConstantClass.RFI_Get_respond_array.clear();
            ConstantClass.RFI_forwarded.clear();

            ConstantClass.RFI_whocopy_name_array.clear();
            ConstantClass.RFI_whocopy_Id_array.clear();

            ConstantClass.RFI_Get_name_array.clear();
            ConstantClass.RFI_Get_id_array.clear();
            ConstantClass.RFI_Get_respond_array.clear();

            ConstantClass.RFI_SubmitTo_Id_array.clear();
            ConstantClass.RFI_SubmitTo_Name_array.clear();
            ConstantClass.RFI_Specification_array.clear();
            ConstantClass.RFI_Drawing_array.clear();
            ConstantClass.RFI_photo_file_array.clear();
            ConstantClass.RFI_number_gc_array.clear();
            ConstantClass.RFI_response_array.clear();
            ConstantClass.RFI_information_requested_array.clear();
            ConstantClass.RFI_closed_by_array.clear();
            ConstantClass.RFI_rfi_x_array.clear();


            URL url = new URL(ConstantClass.RFIAllData_url);
            URLConnection conn = url.openConnection();
            // setDoOutput makes URLConnection send the written body as a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn
                    .getOutputStream());

            String data1, data2;
            PrefrenceData p=new PrefrenceData();
            data1=p.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
            data2=p.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());



            // Form-encoded body of the form gc_login_id=<user id>&bidid=<bid id>.
            String data = "gc_login_id=" + data1 + "&bidid=" + data2;



            wr.write(data);
            // The body must be flushed before getInputStream, which completes the request and
            // opens the reply.
            wr.flush();

            StringBuffer sb = new StringBuffer();
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));

            String line;

            // readLine strips line breaks, so a multi-line reply is joined into one string; this
            // is harmless for JSON.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }

            wr.close();

            rd.close();
            System.out.println("Response++" + sb.toString());

            Log.d("Bid id is --->>>>",data2);
            // Set only after the whole body has been read; an exception part-way leaves it null
            // through the catch.
            response = sb.toString();
        } catch (Exception e) {

            // The exception is printed and response cleared; the caller still notifies the
            // handler, which reports the error when parsing fails.
            e.printStackTrace();
            response = null;

        }
    }


    /**
     * Caches a row's views in the convertView tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView textcompany, forwardedName;
        Button edittext;

        int id;
    }

    //**  Image adapter for create and display list
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public ImageAdapter(Context c) {
            mContext = c;

        }

        /**
         * Returns count rather than a list size, so Name_all can hide every row by setting count
         * to 0 while the lists are rebuilt.
         */
        public int getCount() {
            return count;
        }

        /**
         * The position itself stands in for the item, because row data lives in the ConstantClass
         * lists.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.rfi_all_list, null);

                holder.textcompany = (TextView) convertView
                        .findViewById(R.id.textname);

                holder.edittext = (Button) convertView
                        .findViewById(R.id.edittext);

                holder.forwardedName= (TextView) convertView.findViewById(R.id.forwardedName);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }


            // An empty respond value labels the button View and later opens a PDF viewer; any
            // other value, for example "1", labels it Respond and opens RFI_New_Request.
            if (ConstantClass.RFI_Get_respond_array.get(position).equals("")) {
                holder.edittext.setVisibility(View.VISIBLE);
                holder.edittext.setText("   View   ");
            } else {
                holder.edittext.setVisibility(View.VISIBLE);
                holder.edittext.setText("Respond");
            }

            // Storing the position as the view id lets the click listeners recover the row index
            // through v.getId().
            holder.textcompany.setId(position);
            holder.edittext.setId(position);

            holder.textcompany.setText(ConstantClass.RFI_Get_name_array.get(position));

            // Only the exact string "1" shows the forwarded label. INVISIBLE rather than GONE
            // keeps its space, so the row layout does not shift.
            if (ConstantClass.RFI_forwarded.get(position).equals("1")) {
                holder.forwardedName.setVisibility(View.VISIBLE);

            } else {
                holder.forwardedName.setVisibility(View.INVISIBLE);
            }


            // A new listener is set on every bind, replacing the one left on a recycled view, so
            // it always refers to the current position.
            holder.edittext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int a = v.getId();

                    PrefrenceData p=new PrefrenceData();
                    // The chosen RFI id is saved in preferences under PREF_RFID before the next
                    // screen opens, and is also passed as the listId extra.
                    System.out.println("Rfi id Save in Pref "+p.savePrefrenceData(ConstantClass.PREF_RFID,ConstantClass.RFI_Get_id_array.get(a),RFI_list.this));


                    if (ConstantClass.RFI_Get_respond_array.get(position).equals("")) {

                        Log.d("textcompany ---->", ConstantClass.RFI_Get_id_array.get(a));
                        PaskrLog.addText("RFI_list pressed item, now calling RFI_PDF_Viewer", getApplicationContext());

                        //** check which version is it
                        if (ConstantClass.rfiVersion == 1) {
                            // rfiVersion 1 opens RFI_PDF_Viewer; any other value opens
                            // RFI_PDFViewer_VersionTwo.
                            Intent all_logs = new Intent(v.getContext(), RFI_PDF_Viewer.class);
                            all_logs.putExtra("listId", ConstantClass.RFI_Get_id_array.get(a));
                            startActivityForResult(all_logs, 1);
                        } else {
                            Intent all_logs = new Intent(v.getContext(), RFI_PDFViewer_VersionTwo.class);
                            all_logs.putExtra("listId", ConstantClass.RFI_Get_id_array.get(a));
                            startActivityForResult(all_logs, 1);
                        }

                        // This is set after startActivityForResult, but the new activity is
                        // created only after this click handler returns, so it still sees the
                        // value.
                        ConstantClass.RFI_PROJECTNAME = ConstantClass.RFI_Get_name_array.get(a);
                    } else {

                        Log.d("Rfi New Req", "Rfi New Req");


                        PaskrLog.addText("RFI_list pressed button calling RFI_New_Request", getApplicationContext());

                        Intent all_logs = new Intent(v.getContext(), RFI_New_Request.class);
                        all_logs.putExtra("listId", ConstantClass.RFI_Get_id_array.get(a));
                        startActivityForResult(all_logs, 1);
                        ConstantClass.RFI_PROJECTNAME = ConstantClass.RFI_Get_name_array.get(a);
                    }
                }
            });

            // Tapping the name does exactly what the button does, using the same respond check and
            // version choice.
            holder.textcompany.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int a = v.getId();
                    PrefrenceData p=new PrefrenceData();
                    System.out.println("Rfi id Save in Pref "+p.savePrefrenceData(ConstantClass.PREF_RFID,ConstantClass.RFI_Get_id_array.get(a),RFI_list.this));

                    if (ConstantClass.RFI_Get_respond_array.get(position).equals("")) {

                        Log.d("textcompany --->", ConstantClass.RFI_Get_id_array.get(a));
                        PaskrLog.addText("RFI_list pressed item, now calling RFI_PDF_Viewer", getApplicationContext());


                        if (ConstantClass.rfiVersion == 1) {
                            Intent all_logs = new Intent(v.getContext(), RFI_PDF_Viewer.class);
                            all_logs.putExtra("listId", ConstantClass.RFI_Get_id_array.get(a));
                            startActivityForResult(all_logs, 1);
                        } else {
                            Intent all_logs = new Intent(v.getContext(), RFI_PDFViewer_VersionTwo.class);
                            all_logs.putExtra("listId", ConstantClass.RFI_Get_id_array.get(a));
                            startActivityForResult(all_logs, 1);
                        }
                        ConstantClass.RFI_PROJECTNAME = ConstantClass.RFI_Get_name_array.get(a);
                    } else {
                        PaskrLog.addText("RFI_list pressed button calling RFI_New_Request", getApplicationContext());

                        Intent all_logs = new Intent(v.getContext(), RFI_New_Request.class);
                        all_logs.putExtra("listId", ConstantClass.RFI_Get_id_array.get(a));
                        startActivityForResult(all_logs, 1);
                        ConstantClass.RFI_PROJECTNAME = ConstantClass.RFI_Get_name_array.get(a);
                    }
                }
            });
            holder.id = position;

            return convertView;
        }
    }

//**  handles the server response once the request thread is done

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed first, so it closes whichever branch follows, including the
            // catch.
            progressDialog.dismiss();
            try {

                // A null response, malformed JSON, or a missing Type, Message or Code key throws
                // into the catch below.
                JSONObject json = new JSONObject(response);
                status = json.getString("Type");
                message = json.getString("Message");
                code = json.getString("Code");

                System.out.println("Type +++++++++++" + status);
                System.out.println("message +++++++++++" + message);
                System.out.println("code +++++++++++" + code);
                // On Failed or error, show_data binds zero rows, because the id list was already
                // cleared by getHttpResponse. The server's own message is then shown.
                if (status.equals("Failed") || status.equals("error")) {
                    // handleMessage already runs on the main thread, so runOnUiThread executes
                    // this Runnable at once.
                    RFI_list.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Recordcount = 0;
                            show_data();
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    RFI_list.this).create();
                            alertDialog.setMessage(message);
                            alertDialog.setButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });
                            alertDialog.show();
                        }
                    });

                } else {

                    // Any Type other than Failed or error must carry Payload.Results; if either is
                    // absent, the catch shows the server-not-found dialog.
                    JSONObject payload = json.getJSONObject("Payload");
                    JSONArray results = payload.getJSONArray("Results");

                    //**  check version first
                    if (payload.has("vnum") && payload.getInt("vnum") == 2) {
                        ConstantClass.rfiVersion = 2;
                        ConstantClass.arrayRfiCostCodes = payload.getJSONArray("cost_codes");
                    }


                    // Each result appends one entry to each of the four lists in the same order,
                    // which keeps index i aligned across them. A missing key throws part-way,
                    // leaving earlier results in the lists.
                    for (int i = 0; i < results.length(); i++) {

                        JSONObject Item2 = results.getJSONObject(i);
                        ConstantClass.RFI_Get_name_array.add(Item2
                                .getString("rfi_name"));
                        ConstantClass.RFI_Get_respond_array.add(Item2
                                .getString("respond"));
                        ConstantClass.RFI_Get_id_array.add(Item2
                                .getString("rfi_id"));
                        ConstantClass.RFI_forwarded.add(Item2
                                .getString("forwarded"));

                    }

                    // Only Type "ok" binds the rows. Another Type, for example "success", fills
                    // the lists but leaves count at 0, so nothing is shown.
                    if (status.equals("ok")) {
                        show_data();
                    }

                }
            } catch (Exception e) {
                System.out.println("Error on login" + e);
                // The OK button finishes the activity, returning the user to the previous screen.
                AlertDialog alertDialog = new AlertDialog.Builder(RFI_list.this)
                        .create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage("Server not found. Please try again");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.show();
            }

        }
    };


//**  getting activity result after close the activity

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every screen started here uses request code 1, and the list is reloaded only when that
        // screen returns RESULT_OK.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {


                if (CheckInetenetConnection()) {
                    Log.d("onActivity result", "called");
                    // Old rows are removed before Name_all clears the lists they were built from.
                    listView.removeAllViewsInLayout();
                    Name_all();

                } else {
                    Internet_alert(); //** call Internet_alert() if internet connection is not ok
                }
            }
        }
    }

}
