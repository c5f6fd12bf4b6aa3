/*
 * Lets the user pick a vendor contact, either by searching a server or by adding a new contact,
 * and hands the choice back to the calling activity as a HashMap under the "vendor" extra. Typing
 * in the search box schedules a search through a Handler, and the keyboard's search action starts
 * one directly. Each search runs a DataAsyncTask that posts the keyword and the stored login id,
 * then parses the JSON array reply into arrayVendors. showSearchData turns arrayVendors into list
 * rows in the same order, so a tapped row returns the map at the same index. A contact created in
 * AddContact is forwarded as the result in the same way.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyLog_VendorSelect extends Activity {


    EditText editVendor;
    ListView listView;
    /**
     * Most recent search task. When isRunning is set, searchStart cancels it before starting the
     * next one.
     */
    private DataAsyncTask task;
    /**
     * Results of the latest search, one map per vendor with the keys companyId, firstName,
     * lastName, companyName, name and contactId. List row positions index straight into it.
     */
    ArrayList<HashMap<String, String>> arrayVendors = new ArrayList<HashMap<String, String>>();

    /**
     * The pending delayed search. It is kept so the next keystroke, or an emptied box, can remove
     * it from searchHandler before it runs.
     */
    Runnable searchRunnable;
    Handler searchHandler;

    /**
     * Set when a DataAsyncTask is constructed and cleared in its onPostExecute. searchStart reads
     * it to decide whether the previous task needs cancelling.
     */
    Boolean isRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_logs_vendor_select);


        TextView projectNameLabel = (TextView) this
                .findViewById(R.id.labelTop);
        projectNameLabel.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);


        Button btnAdd = (Button) findViewById(R.id.buttonAdd);
        editVendor = (EditText) findViewById(R.id.editVendor);
        searchHandler = new Handler();
        listView = (ListView) findViewById(R.id.list_vendor);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view.getContext(), AddContact.class);
                // Request code 1 is the value onActivityResult checks before forwarding the new
                // contact.
                startActivityForResult(i, 1);
            }
        });

        editVendor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any non-empty text schedules a search, even text that is only spaces. Clearing
                // the box drops a pending search but leaves the last results in the list.
                if (editVendor.getText().length() > 0) {
                    searchStart();
                } else {
                    searchHandler.removeCallbacks(searchRunnable);
                }
            }
        });

        editVendor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled here; returning false for any other
                // action lets the default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(textView);
                    // The blank check uses the trimmed text, but the untrimmed text is what gets
                    // sent.
                    if (editVendor.getText().toString().trim().length() > 0) {
                        String tempKey = editVendor.getText().toString();
                        task = new DataAsyncTask(
                                DailyLog_VendorSelect.this, tempKey);
                        task.execute();

                    } else{
                        Toast.makeText(DailyLog_VendorSelect.this, "Please enter a keyword.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Debounces typing: each call removes the still-pending runnable and posts a new one 50 ms
     * later. Keystrokes arriving within 50 ms of each other therefore lead to a single search;
     * typing "ab" quickly drops the search for "a" and runs only the one for "ab".
     */
    private void searchStart() {
        searchHandler.removeCallbacks(searchRunnable);
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older
                // search cannot overwrite the results of the newer one.
                if (isRunning) {
                    if (task != null) {
                        task.cancel(true);
                        if (task.pd != null) task.pd.dismiss();
                    }
                }

                // The text is read when the runnable fires, not when it was posted, so the search
                // always uses the latest contents of the box.
                String tempKey = editVendor.getText().toString();
                task = new DataAsyncTask(
                        DailyLog_VendorSelect.this, tempKey);
                task.execute();

            }
        };

        searchHandler.postDelayed(searchRunnable, 50);

    }


    /**
     * Runs one search. The constructor marks isRunning, doInBackground sends the request off the
     * main thread, and onPostExecute refills arrayVendors and the list on the main thread.
     */
    public class DataAsyncTask extends AsyncTask<Void, Void, String> {
        private Context ctx;
        private String key;
        ProgressDialog pd;

        public DataAsyncTask(Context ctx, String key) {
            this.ctx = ctx;
            this.key = key;
            isRunning = true;
        }

        @Override
        protected String doInBackground(Void... p) {

            /*
             * Posting the search key to the server
             */
            try {
                URLConnection connection = new URL(
                        ConstantClass.urlContactSearchV2).openConnection();
                // For an HTTP URL, enabling output makes the connection send its body as a POST.
                connection.setDoOutput(true);
                OutputStreamWriter wr = null;
                wr = new OutputStreamWriter(connection.getOutputStream());


                PrefrenceData prefrenceData = new PrefrenceData();

                String gc_login_id = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
                // Form-encoded body: the keyword is URL-encoded as UTF-8, and the login id from
                // preferences is appended as stored.
                wr.write("key=" + URLEncoder.encode(key, "UTF-8") + "&gc_login_id="+gc_login_id);
                // Flushed before getInputStream, because reading the response is what completes
                // the request.
                wr.flush();

                /*
                 * Reading the response into a buffer
                 */
                StringBuffer data = new StringBuffer();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String line = null;
                // Lines are joined without separators, which the JSON parse in onPostExecute does
                // not need.
                while ((line = reader.readLine()) != null) {
                    data.append(line);
                }
                wr.close();
                reader.close();

                String returnStr = data.toString();
                return returnStr;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any network or I/O failure ends up here. A null result makes the JSONArray parse in
            // onPostExecute throw, which shows the alert.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Cleared before parsing, so the flag is off whether the parse succeeds or fails.
            isRunning = false;
            try {
                JSONArray jsonArray = new JSONArray(result);

                System.out.println("Search result from server...." + result);

                // Old results are dropped only after the reply has parsed as an array.
                arrayVendors.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // get each vendor one by one
                    JSONObject userJsonArray = jsonArray.getJSONObject(i);

                    // getString throws when a key is missing. That sends the whole reply to the
                    // catch block's alert and skips showSearchData.
                    HashMap<String, String> map = new HashMap<String, String>();

                    // adding records
                    map.put("companyId",userJsonArray.getString("companyId"));
                    map.put("firstName",userJsonArray.getString("firstName"));
                    map.put("lastName",userJsonArray.getString("lastName"));
                    map.put("companyName", userJsonArray.getString("companyName"));
                    map.put("name",userJsonArray.getString("name"));
                    map.put("contactId",userJsonArray.getString("contactId"));


                    arrayVendors.add(map);

                }

                showSearchData();

            } catch (Exception e) {
                System.out.println("Error on login" + e);
                // The same alert covers every failure, both an unreachable server and a reply that
                // is not the expected array. Its OK button only closes the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_VendorSelect.this).create();

                alertDialog.setCanceledOnTouchOutside(false);
                // Setting Dialog Message
                alertDialog.setMessage("Server not found. Please try again");

                // Setting OK Button
                alertDialog.setButton("OK", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                alertDialog.show();

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

    }

    /**
     * Rebuilds the list from arrayVendors in the same order, so row i shows the companyName and
     * name of arrayVendors.get(i). The click listener below depends on that match to return the
     * right map.
     */
    public void showSearchData() {

        ArrayList<ProjectContact> projectContacts = new ArrayList<ProjectContact>();

        for (int i = 0; i < arrayVendors.size(); i++) {

            HashMap<String, String> userHashMap = arrayVendors.get(i);

            ProjectContact contact = new ProjectContact(userHashMap.get("companyName"),userHashMap.get("name"));
            projectContacts.add(contact);

        }

        ProjectContactAdapter contactAdapter = new ProjectContactAdapter(DailyLog_VendorSelect.this, projectContacts);

        listView.removeAllViewsInLayout();
        listView.setAdapter(contactAdapter);




        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                Intent returnIntent = new Intent();
                // The whole map is returned, so the caller gets all six keys and not just the two
                // shown in the row.
                returnIntent.putExtra("vendor", arrayVendors.get(i));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // a contact added in AddContact is passed back as the selected vendor
        if (requestCode == 1 && resultCode == RESULT_OK) {


            // The extra is read back as a HashMap and re-sent under the same key, so the caller
            // receives it exactly as it would a searched vendor.
            HashMap<String, String> map = (HashMap<String, String>)returnIntent.getSerializableExtra("vendor");
            Intent returnIntent2 = new Intent();
            returnIntent2.putExtra("vendor", map);
            setResult(RESULT_OK, returnIntent2);
            finish();


        }
    }


    /**
     * Hides the soft keyboard attached to the given view's window once a search is submitted.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * The row count follows arrayVendors, and getItem and getItemId both return the position
     * itself.
     */
    public class SearchAdapter extends BaseAdapter {


        private Context mContext;

        public SearchAdapter(Context c) {

            mContext = c;

        }

        public int getCount() {

            return arrayVendors.size();

        }

        public Object getItem(int position) {

            return position;

        }

        public long getItemId(int position) {

            return position;

        }


        // inflate a new row view only when no recycled view is available

        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.list_item_equipment, parent, false);
            }


            return view;

        }


    }
}
