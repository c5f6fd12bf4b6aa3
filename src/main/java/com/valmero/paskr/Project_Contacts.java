/*
 * Shows the contacts of one bid, named by the bid_id and bid_name extras, as a list fetched from
 * the server 25 at a time. Name_all shows a progress dialog and runs getHttpResponse on a worker
 * thread, which stores the raw body in response and then signals handler. handler parses the JSON,
 * appends each contact to six parallel lists, and calls show_data, which rebuilds ImageAdapter
 * over those lists. Skipvalue, inloop and Recordcount are shared by the footer button, the worker
 * thread and the handler to track which page comes next.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Project_Contacts extends Activity {

    ListView listView;
    /**
     * Screen width in pixels; each row gives half of it to the name and half to the company text.
     */
    int SCREEN_WIDTH;
    /**
     * Row count reported by ImageAdapter; it is set only in show_data from FirstName_array, so
     * rows appended by the handler appear only after show_data runs.
     */
    private int count;
    protected static String Get_User_Id;

    Button load_more,btnLoadMore,search_name_but,search_company_but,search_trade_but,search_project_but;
    String code, message, status, response;
    /**
     * Offset of the latest requested page, sent as Skip; it moves in steps of 25 and also sets
     * which row the list scrolls to.
     */
    int Skipvalue = 0;
    /**
     * Number of extra pages loaded after the first; the load-more click caps it at Recordcount /
     * 25.
     */
    int inloop = 0;
    int changeMethod = 0;
    ProgressDialog progressDialog;
    String BidID = "";
    String BidName = "";
    /**
     * Page size sent as Limit; it matches the literal 25 used for the Skipvalue steps and the page
     * arithmetic.
     */
    String LimitValue = "25";
    String getnamesearch = "";
    /**
     * Index i of all six lists belongs to the same contact; the lists only grow while the activity
     * lives, with one entry per list for each contact parsed.
     */
    ArrayList <String>FirstName_array = new ArrayList<String>();
    ArrayList <String>LastName_array = new ArrayList<String>();
    ArrayList <String>Phone_array = new ArrayList<String>();
    ArrayList <String>CompanyName_array = new ArrayList<String>();
    ArrayList <String>ContactId_array = new ArrayList<String>();
    ArrayList <String>Email_array = new ArrayList<String>();
    /**
     * Total number of contacts the server reports in recordcount; it is set to 0 when the server
     * answers Failed or error.
     */
    private int Recordcount;
    TextView company_name_text;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_contacts);

        BidID = getIntent().getStringExtra("bid_id");
        BidName = getIntent().getStringExtra("bid_name");

        System.out.println("BidID Id++++" + BidID);
        //*** getting Screen size *******************

        Display display = getWindowManager().getDefaultDisplay();
        // This width is read once here and reused for every row.
        SCREEN_WIDTH = display.getWidth();
        System.out.println("SCREEN_WIDTH="+SCREEN_WIDTH);

        FirstName_array.clear();
        LastName_array.clear();
        Phone_array.clear();
        CompanyName_array.clear();
        ContactId_array.clear();
        Email_array.clear();

        ImageButton home_btn = (ImageButton) findViewById(R.id.home_btn);
        search_name_but = (Button)findViewById(R.id.search_name_btn);
        search_company_but = (Button)findViewById(R.id.search_company_btn);
        search_trade_but = (Button)findViewById(R.id.search_trade_btn);
        search_project_but = (Button)findViewById(R.id.search_project_btn);
        company_name_text = (TextView)findViewById(R.id.company_name_text);

        search_trade_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Trade_Name.class);
                startActivity(i);
            }
        });

        search_name_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Name_Contacts.class);
                startActivity(i);
            }
        });

        search_company_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Company_Name.class);
                startActivity(i);
            }
        });

        listView = (ListView) findViewById(R.id.list);
        // The footer is added before any adapter is set, which older Android versions require for
        // footer views.
        btnLoadMore = new Button(this);
        btnLoadMore.setText("Load 25 more");
        btnLoadMore.setBackgroundColor(Color.WHITE);
        btnLoadMore.setTypeface(null, Typeface.BOLD);
        btnLoadMore.setTextSize(20);
        listView.addFooterView(btnLoadMore);

        // Only the first page is requested here; later pages come from the footer button.
        if (CheckInetenetConnection()) {
            Name_all();
        } else {
            Internet_alert();
        }

        btnLoadMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Example: Recordcount 60 gives pagenumb 2, so clicks move Skipvalue 0→25→50 and a
                // third click does nothing.
                int pagenumb = Recordcount / 25;

                if (inloop < pagenumb) {
                    inloop++;
                    Skipvalue = Skipvalue + 25;
                    System.out.println("Skip value+++++++++" + Skipvalue);
                    if (CheckInetenetConnection())
                    {
                        Name_all();
                    } else {
                        // Offline: the counters are undone so the next click asks for the same
                        // page again.
                        inloop--;
                        Skipvalue = Skipvalue - 25;
                        Internet_alert();
                    }
                }
            }
        });

        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Home.class);
                startActivity(i);
            }
        });



    }// on create ends here

    /**
     * The footer shows only while records lie past the current page; e.g. Recordcount 60 with
     * Skipvalue 25 gives 50 < 60 (shown), and with Skipvalue 50 gives 75 ≥ 60 (hidden).
     */
    public void show_data() {
        company_name_text.setText(BidName);
        count = FirstName_array.size();
        System.out.println("count id+++++" + count);
        System.out.println("Skipvalue show ++++" + Skipvalue);
        System.out.println("Recordcount show+++++" + Recordcount);
        if ((Skipvalue + 25) < Recordcount) {
            btnLoadMore.setVisibility(View.VISIBLE);
        } else {
            btnLoadMore.setVisibility(View.GONE);
        }
        listView.removeAllViewsInLayout();
        // A new adapter is built over the full lists each time, and the list then scrolls to
        // Skipvalue, the first row of the newest page.
        listView.setAdapter(new ImageAdapter(this));
        listView.setSelection(Skipvalue);

    }

       /**
        * A network that is still connecting counts as available, so the request can still fail
        * later.
        */
       public boolean CheckInetenetConnection() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * The OK button only closes the dialog; the user retries by pressing a button again.
     */
    public void Internet_alert() {
        AlertDialog localAlertDialog = new AlertDialog.Builder(this).create();
        localAlertDialog.setCanceledOnTouchOutside(false);
        localAlertDialog.setMessage(" Please check your internet connection. Please try again ");
        localAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {

            }
        });
        localAlertDialog.show();
    }

    /**
     * The progress dialog is created on the UI thread before the worker starts, and handler
     * dismisses it when the request ends.
     */
    public void Name_all() {
        progressDialog = ProgressDialog.show(Project_Contacts.this, "", "Please wait...");
        new Thread() {
            public void run() {
                getHttpResponse();
                // The message is sent even when the request failed. In that case response is
                // null, which makes the JSON parse throw.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Runs on the worker thread. With setDoOutput set, an HTTP URLConnection sends a POST with the
     * body written below.
     */
    public void getHttpResponse() {
        try{
            URL url = new URL(ConstantClass.ProjectContact_url);
            URLConnection conn = url.openConnection();

            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            String loginID ;

            PrefrenceData prefrenceData = new PrefrenceData();
            loginID = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());

            // The values are joined without URL encoding; e.g.
            // bidid=B&gc_login_id=L&Skip=25&Limit=25.
            String data = "bidid=" + BidID + "&gc_login_id=" + loginID + "&Skip=" + Skipvalue + "&Limit=" + LimitValue;

            wr.write(data);
            wr.flush();

            // Get the server response
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line = null;
            // Read Server Response
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            wr.close();
            reader.close();
            System.out.println("Response++" + sb.toString());
            this.response = sb.toString();
        }
        catch (Exception localException) {
            localException.printStackTrace();
            this.response = null;
            // On failure the page counters advanced by the click are rolled back, so the next
            // click requests the same page; the first page (Skip 0) has nothing to roll back.
            if (Skipvalue > 0) {
                Skipvalue = Skipvalue - 25;
                inloop--;
            }
        }
    }

    /**
     * This handler is created during construction on the main thread, so handleMessage runs there
     * and can touch views; runOnUiThread below then runs its block at once.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            try {
                // The reply must carry Type, Message and Code; a successful reply also needs
                // Payload with Results and recordcount.
                JSONObject responseObj = new JSONObject(response);

                status = responseObj.getString("Type");
                message = responseObj.getString("Message");
                code = responseObj.getString("Code");

                System.out.println("Type +++++++++++" + status);
                System.out.println("message +++++++++++" + message);
                System.out.println("code +++++++++++" + code);

                if (status.equals("Failed") || status.equals("error")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Setting Recordcount to 0 makes show_data hide the footer, while rows
                            // from earlier pages stay in the lists.
                            Recordcount = 0;
                            show_data();
                            AlertDialog localAlertDialog = new AlertDialog.Builder(Project_Contacts.this).create();
                            localAlertDialog.setMessage(message);
                            localAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                }
                            });
                            localAlertDialog.show();
                        }
                    });
                } else {

                    JSONObject obj = responseObj.getJSONObject("Payload");
                    JSONArray jsonArray = obj.getJSONArray("Results");

                    String Reccount = obj.getString("recordcount");
                    // recordcount arrives as a string; a value that is not a number throws and
                    // goes to the catch below.
                    Recordcount = Integer.parseInt(Reccount);
                    System.out.println("Record count++" + Recordcount);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj1 = jsonArray.getJSONObject(i);
                        String FName = obj1.getString("first_name");
                        String LName = obj1.getString("last_name");
                        String company_name = obj1.getString("company_name");
                        String contact_id = obj1.getString("contact_id");
                        String Phone = obj1.getString("office_phone");
                        String Email = obj1.getString("email_address");

                        // All six fields are read into locals first, so a contact missing any key
                        // throws before any list grows and the lists stay the same length.
                        FirstName_array.add(obj1.getString("first_name"));
                        LastName_array.add(obj1.getString("last_name"));
                        CompanyName_array.add(obj1.getString("company_name"));
                        ContactId_array.add(obj1.getString("contact_id"));
                        Phone_array.add(obj1.getString("office_phone"));
                        Email_array.add(obj1.getString("email_address"));

                        System.out.println("User Id+++++++++" + FName);
                    }
                    // Only the exact Type "ok" refreshes the list; any other value apart from
                    // Failed or error appends rows without showing them until the next show_data.
                    if (status.equals("ok")) {
                        show_data();
                    }

                }//else
            } catch (Exception e) {
                // Every parse failure, including a null response after a failed request, ends in
                // the same "Server not found" dialog.
                System.out.println("Error on login" + e);
                final AlertDialog ad1 = new AlertDialog.Builder(Project_Contacts.this).create();
                ad1.setCanceledOnTouchOutside(false);
                ad1.setMessage("Server not found. Please try again");
                ad1.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                ad1.show();

            }
        }
    };
    /**
     * Serves count rows from the activity's parallel lists; getItem and getItemId both return the
     * position itself.
     */
    public class ImageAdapter extends BaseAdapter {


        private LayoutInflater mInflater;
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public View getView(final int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                holder = new Holder();
                // A null view means a fresh row: it is inflated, its views are looked up once and
                // kept in a Holder set as the view's tag.
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.list_show, null);
                holder.textname = (TextView) view.findViewById(R.id.textname);
                holder.textcompany = (TextView) view.findViewById(R.id.textcompany);
                holder.phonebtn = (Button) view.findViewById(R.id.phonebtn);
                holder.messagebtn = (Button) view.findViewById(R.id.messagebtn);
                holder.emailbtn = (Button) view.findViewById(R.id.emailbtn);

                holder.textname.setWidth(SCREEN_WIDTH/2);
                holder.textcompany.setWidth(SCREEN_WIDTH/2);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // the row position is kept as view id so the click handlers can look up the contact
            holder.textname.setId(i);
            holder.textcompany.setId(i);
            holder.phonebtn.setId(i);
            holder.messagebtn.setId(i);
            holder.emailbtn.setId(i);

            // Recycled rows get their text and listeners set again here, so no data from an
            // earlier position stays on the row.
            holder.textcompany.setText(CompanyName_array.get(i));
            holder.textname.setText(FirstName_array.get(i) + "  " + LastName_array.get(i));

            holder.phonebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's id holds the row position set above, so the click reads the
                    // contact at that position.
                    int i = v.getId();
                    String Number = Phone_array.get(i);
                    System.out.println("Phone Number+++++" + Number);

                    try {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call; a missing dialer app throws and is shown through
                        // displayMessage.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + Number));
                        startActivity(callIntent);
                    } catch (Exception e) {
                        displayMessage("Failed to place call. Check to make sure your device can make calls.");
                    }
                }
            });

            holder.messagebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = v.getId();
                    String Number = Phone_array.get(i);
                    System.out.println("Phone_array value+++++" + Number);

                    try {

                        Intent intent;
                        // On API 19 and later the intent is sent to the default SMS app when one
                        // is set; older versions open the messaging screen through the mms-sms
                        // type and an address extra.
                        if (Build.VERSION.SDK_INT >= 19) {
                            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(Project_Contacts.this);
                            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(Number)));
                            if (defaultSmsPackageName != null) {
                                intent.setPackage(defaultSmsPackageName);
                            }
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);

                            intent.setType("vnd.android-dir/mms-sms");
                            intent.putExtra("address", Number);

                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        displayMessage("Failed to send text. Check to make sure your device has a texting plan.");
                    }

                }
            });

            holder.emailbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int i = v.getId();
                    String EmailAddress = Email_array.get(i);
                    System.out.println("email_array value+++++" + EmailAddress);

                    Intent email = new Intent(Intent.ACTION_SEND);
                    // EXTRA_EMAIL takes an array of recipients, here holding only this contact's
                    // address.
                    email.putExtra(Intent.EXTRA_EMAIL, new String[] { EmailAddress});
                    email.putExtra(Intent.EXTRA_SUBJECT, "");
                    email.putExtra(Intent.EXTRA_TEXT, "");

                    //need this to prompts email client only
                    email.setType("message/rfc822");
                    startActivity(Intent.createChooser(email, "Choose an Email client :"));

                }
            });

            holder.id = i;
            return view;
        }

    }
    /**
     * Holds one row's views and is stored as the row's tag, so findViewById runs only when a row
     * is first inflated.
     */
    class Holder {
        TextView textname,textcompany;
        Button phonebtn,messagebtn,emailbtn;
        int id;

    }
    /**
     * Shows an "Error" dialog with the given text; its OK button only closes it.
     */
    private void displayMessage(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Project_Contacts.this);
        AlertDialog alert = builder.create();
        alert.setTitle("Error");
        alert.setMessage(msg);

        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        alert.show();

    }
}/*activity ends here*/
