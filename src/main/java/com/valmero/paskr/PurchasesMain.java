/*
 * Drives a form for recording a purchase against a bid, or editing one, with vendor, payment type,
 * date, amount, description, invoice number, itemized cost codes and an optional photo. When the
 * "exists" extra is "1", onCreate prefills the form from intent extras. Vendor, payment, cost
 * codes and pictures come from other activities, launched with request codes 1 to 5 and merged in
 * onActivityResult. Save checks the amount against the itemized total and posts the form from a
 * worker thread. A main-thread handler then either uploads the photo as multipart or finishes with
 * RESULT_OK. The shared state is arraySelectedCodes, textTotal, savedImagePath and the photo
 * flags.
 */
package com.valmero.paskr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnMenuItemClickListener so that the camera button's popup menu reports its choices to
 * onMenuItemClick.
 */
public class PurchasesMain extends Activity implements PopupMenu.OnMenuItemClickListener{

    /**
     * The code treats textTotal as the marker for the total footer row: removeTotalCell sets it to
     * null, and onActivityResult adds the footer only when it is null.
     */
    TextView labelPO, textPO, textProject, textTotal;
    /**
     * A PO of "Pending" is blanked in onCreate, so the PO row is hidden and an empty po_number is
     * sent.
     */
    String passedPO = "";
    String passedID, passedProject, passedExpenseID;
    EditText editAmount, editDescription, editInvoice;
    Button buttonVendor, buttonDate, buttonPaid, buttonCostCodes, buttonCamera;
    ListView list;
    RelativeLayout layoutTotal;
    Calendar myCalendar;
    /**
     * These are filled by the vendor and payment pickers, or from the edit extras. Save sends the
     * IDs, and also the vendor name.
     */
    String selectedVendorName = "", selectedVendorID = "", selectedPaymentType = "", selectedPaymentID = "";
    /**
     * hasPhoto means a local file is in savedImagePath, and hasWebPhoto means the server already
     * holds a photo at webPhotoLink. Picking a local photo clears hasWebPhoto, so the viewer shows
     * the local file.
     */
    boolean hasPhoto = false, hasWebPhoto = false;
    String webPhotoLink = "";
    /**
     * True while editing an existing purchase. addTotalCell uses it once to fill the footer from
     * the "total" extra and then clears it, so later footers start empty.
     */
    boolean alreadyExists = false;
    /**
     * Receives the raw server reply from whichever worker thread ran last, the save or the photo
     * upload.
     */
    String response;
    /**
     * Each entry pairs a JSON object holding division_id and cost_item with the amount typed for
     * it. The list rows, the total and the save payload all read this list.
     */
    ArrayList<CostCode> arraySelectedCodes = new ArrayList<>();
    /**
     * These are set by the date listener. The month is stored 1-based.
     */
    int selectedDay, selectedMonth, selectedYear;
    /**
     * The file the camera app writes into. It is kept across activity recreation by
     * onSaveInstanceState, because the request code 3 result reads it.
     */
    File destination;
    Bitmap bm;
    /**
     * An empty string means no local photo. saveHandler checks this to decide whether to upload a
     * picture after the save.
     */
    String savedImagePath;
    ProgressDialog progressDialog;
    /**
     * This authority must match a FileProvider declared for the app, or getUriForFile cannot build
     * the camera output URI.
     */
    private static final String CAPTURE_IMAGE_FILE_PROVIDER = "com.valmero.paskr.fileprovider";

    /**
     * Restores the camera file, binds the views, then reads the intent extras. "exists", "po" and,
     * when editing, "has_photo", "vendor_id" and "cost_codes" are dereferenced, so the caller must
     * supply them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchases_main);
        // Restores the pending camera file, so that a capture finished after the activity was
        // recreated can still be found.
        if (savedInstanceState != null && savedInstanceState.getString("destination") != null) {
            destination = new File(savedInstanceState.getString("destination"));
        }

        labelPO = (TextView) findViewById(R.id.labelPO);
        textPO = (TextView) findViewById(R.id.textPO);
        textProject = (TextView) findViewById(R.id.labelProjectName);
        buttonVendor = (Button) findViewById(R.id.buttonVendor);
        buttonDate = (Button) findViewById(R.id.buttonDate);
        buttonPaid = (Button) findViewById(R.id.buttonPaid);
        buttonCamera = (Button) findViewById(R.id.buttonCamera);
        buttonCostCodes = (Button) findViewById(R.id.buttonAddCostCode);
        editAmount = (EditText) findViewById(R.id.editAmount);
        editDescription = (EditText) findViewById(R.id.editDescription);
        editInvoice = (EditText) findViewById(R.id.editInvoice);
        list = (ListView) findViewById(R.id.listCostCodes);
        editInvoice.clearFocus();

        Button save = (Button) findViewById(R.id.buttonSave);

        savedImagePath = "";

        // Starts the date button on today's date, shown with an unpadded month and a two-digit day
        // and year.
        myCalendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yy");
        buttonDate.setText(sdf.format(myCalendar.getTime()));

        passedPO = getIntent().getExtras().getString("po");
        passedID = getIntent().getExtras().getString("id");
        passedProject = getIntent().getExtras().getString("project");
        passedExpenseID = getIntent().getExtras().getString("expense_id");

        String exists = getIntent().getExtras().getString("exists");
        // Edit mode: copies each stored field into the form and remembers the payment and vendor
        // choices, so an unchanged save resends them.
        if (exists.equals("1")) {
            alreadyExists = true;
            String date = getIntent().getExtras().getString("date");
            buttonDate.setText(date);
            String amount = getIntent().getExtras().getString("amount");
            editAmount.setText(amount);
            String description = getIntent().getExtras().getString("description");
            editDescription.setText(description);
            String invoice = getIntent().getExtras().getString("invoice");
            editInvoice.setText(invoice);
            selectedPaymentType = getIntent().getExtras().getString("paid_via");
            buttonPaid.setText(selectedPaymentType);
            selectedPaymentID = getIntent().getExtras().getString("payment_type_id");
            String photo_id = getIntent().getExtras().getString("has_photo");
            // Only a value of "1" marks a server photo. Its link is later opened by the "view"
            // menu item.
            if (photo_id.equals("1")) {
                hasWebPhoto = true;
                webPhotoLink = getIntent().getExtras().getString("photo_data");
            }

            String vendorID = getIntent().getExtras().getString("vendor_id");
            // The vendor is restored only when its ID is non-empty, so the button keeps its
            // default label otherwise.
            if (!vendorID.equals("")){
                selectedVendorID = getIntent().getExtras().getString("vendor_id");
                selectedVendorName = getIntent().getExtras().getString("vendor_company_name");
                buttonVendor.setText(selectedVendorName);
            }

            // Stored cost codes arrive as JSON strings keyed cost_code_id, cost_code_price and
            // item_description. They are reshaped into division_id and cost_item, the keys the
            // picker, the list rows and the save use. Malformed entries are logged and skipped.
            ArrayList<String> arrayCosts = new ArrayList<>();
            arrayCosts = getIntent().getExtras().getStringArrayList("cost_codes");

            if (arrayCosts.size() > 0) {

                for (int i = 0; i < arrayCosts.size(); i++) {

                    try {
                        JSONObject costJson = new JSONObject(arrayCosts.get(i));
                        CostCode code = new CostCode();
                        code.amount = costJson.getString("cost_code_price");
                        JSONObject costCode = new JSONObject();
                        costCode.put("division_id", costJson.getString("cost_code_id"));
                        costCode.put("cost_item", costJson.getString("item_description"));
                        code.costCode = costCode;
                        arraySelectedCodes.add(code);
                    } catch (Exception e) {
                        Log.e("Error cost json", e.toString());
                    }
                }

                // The footer is added before showList sets the adapter. Because alreadyExists is
                // still true, the footer shows the stored "total".
                addTotalCell();
                showList();

            }
        }


        textProject.setText(passedProject);
        // Looks up the total view again by ID, after the footer may have been added above.
        textTotal = (TextView) findViewById(R.id.textTotal);

        if (passedPO.equals("Pending")){
            passedPO = "";
        }

        if (passedPO.equals("")) {
            textPO.setVisibility(View.GONE);
            labelPO.setVisibility(View.GONE);
        } else {
            textPO.setText(passedPO);
        }

        // Done on the description hides the keyboard. Returning false leaves the default action
        // handling in place.
        editDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId==EditorInfo.IME_ACTION_DONE){
                    editDescription.clearFocus();
                    hideKeyboard(v);
                }
                return false;
            }
        });
        // The invoice field treats both Done and Next as "finish editing": it drops focus and
        // hides the keyboard.
        editInvoice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId==EditorInfo.IME_ACTION_DONE){
                    editInvoice.clearFocus();
                    hideKeyboard(v);
                }
                if (actionId==EditorInfo.IME_ACTION_NEXT){
                    editInvoice.clearFocus();
                    hideKeyboard(v);
                }
                return false;
            }
        });
        // Turning off horizontal scrolling lets a long description wrap onto more lines.
        editDescription.setHorizontallyScrolling(false);

        // Request code 1 ties the vendor picker's reply to the branch in onActivityResult that
        // reads "name" and "id".
        buttonVendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), PurchasesSelectVendor.class);
                startActivityForResult(i, 1);
            }
        });

        // The payment picker receives the bid ID and replies under request code 2 with "payment"
        // and "payment_ID".
        buttonPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), PurchasesSelectPayment.class);
                i.putExtra("bidid", passedID);
                startActivityForResult(i, 2);
            }
        });

        // The dialog opens on myCalendar's current date, and its result goes to the date listener
        // field.
        buttonDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DatePickerDialog(PurchasesMain.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Sends the current codes as JSON strings, without their amounts, so the picker can show
        // what is already chosen. Its reply under request code 4 is merged by division_id, so the
        // typed amounts are kept for codes that stay selected.
        buttonCostCodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), PurchasesCostCodes.class);
                ArrayList<String> sendCodes = new ArrayList<>();
                for (int l = 0; l < arraySelectedCodes.size(); l++){
                    sendCodes.add(arraySelectedCodes.get(l).costCode.toString());
                }
                i.putExtra("bidid", passedID);
                i.putExtra("codes", sendCodes);
                startActivityForResult(i, 4);
            }
        });

        // Without the camera permission this tap only requests it, with request code 10. The menu
        // opens on a later tap once the permission is granted.
        buttonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (ContextCompat.checkSelfPermission(PurchasesMain.this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED){

                    ActivityCompat.requestPermissions(PurchasesMain.this,
                            new String[]{Manifest.permission.CAMERA},
                            10);

                } else {
                    PopupMenu popupMenu = new PopupMenu(PurchasesMain.this, v);
                    popupMenu.setOnMenuItemClickListener(PurchasesMain.this);
                    popupMenu.inflate(R.menu.purchases_popup);
                    popupMenu.show();
                }



            }
        });

        // Save validates first: an empty amount is refused. With a footer, the amount and the
        // itemized total are compared before any network call.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editAmount.getText().toString().equals("")){

                    displayMessage("Please enter an amount.");

                } else {

                    if (textTotal != null) {

                        // If parsing fails, the values stay at 0. For example, "1,200" fails
                        // before the total is parsed, so both stay 0 and the save goes ahead
                        // without a prompt. If only the total fails, it stays 0 and the mismatch
                        // prompt appears.
                        Float amount = 0.00f;
                        Float total = 0.00f;

                        try {
                            amount = Float.valueOf(editAmount.getText().toString());
                            total = Float.valueOf(textTotal.getText().toString());

                        } catch (NumberFormatException nfe) {
                            Log.e("Parsing amount/total: ", nfe.toString());
                        }

                        // Amount 100 with total 120 is blocked. A total of 80 asks for
                        // confirmation, and a total of 100 saves at once.
                        if (total > amount) {
                            displayMessage("Cannot save. The itemized total cannot exceed the amount.");
                        } else {

                            // Float.equals compares exact float values, so "100" and "100.0" count
                            // as equal.
                            if (amount.equals(total)) {
                                savePurchase();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(PurchasesMain.this);
                                builder.setMessage("Amount and total do not match. Do you still want to save?");
                                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        savePurchase();
                                    }
                                });
                                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.show();
                            }
                        }
                    } else {
                        // Without a footer there are no itemized codes, and the request sends the
                        // amount text as the total.
                        savePurchase();
                    }
                }
            }
        });


    }

    /**
     * Handles the three popup items: new camera photo, view the current photo, and pick from the
     * library. It returns true, so the click counts as consumed.
     */
    public boolean onMenuItemClick(MenuItem item){

        if (item.getItemId() == R.id.item_new) {
            openCamera();
        }
        if (item.getItemId() == R.id.item_view) {
            // A local photo wins over a server photo, because choosing a local one does not clear
            // webPhotoLink.
            if (hasPhoto){
                Intent i = new Intent(getApplicationContext(), DisplayFullScreenImage.class);
                i.putExtra("path", savedImagePath);
                startActivity(i);
            } else if (hasWebPhoto) {
                Intent i = new Intent(getApplicationContext(), DisplayVideoUrl.class);
                i.putExtra("video", webPhotoLink);
                startActivity(i);
            } else {
                displayMessage("No picture has been added.");
            }
        }
        if (item.getItemId() == R.id.item_library) {
            PaskrLog.addText("Purchases pressed picture from library", getApplicationContext());

            // Storage permission uses request code 1 of the permission callback, which is separate
            // from the activity-result code 1 used for vendors. As with the camera, the picker
            // opens only on a later tap once permission is granted.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);

            } else {

                // The "purchases" flag goes to the shared photo picker, whose reply under request
                // code 5 carries an "image" list of paths.
                Intent i = new Intent(this, DailyLog_Exist_Photos_New.class);
                i.putExtra("purchases", true);
                startActivityForResult(i, 5);

            }

        }
        return true;
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView textCostCode;
        EditText editAmount;
        int id;
    }


    /**
     * Renders one row per entry of arraySelectedCodes: the cost item name and an editable amount.
     * Edited amounts are written back to the list.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        /**
         * Reads the live list size, so rebuilding the adapter after the list changes shows the new
         * rows.
         */
        public int getCount() {
            return arraySelectedCodes.size();
        }

        /**
         * Returns the position rather than the CostCode. The rows read arraySelectedCodes
         * directly.
         */
        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rebinds text and listeners on every call, so a recycled row acts on the position it now
         * shows, not the one it was built for.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View vi = convertView;

            if (convertView == null) {

                holder = new ViewHolder();

                LayoutInflater li = LayoutInflater.from(mContext);
                vi = li.inflate(R.layout.purchases_costcode_listitem, null);
                holder.textCostCode = (TextView) vi.findViewById(R.id.costCodeName);
                holder.editAmount = (EditText) vi.findViewById(R.id.editAmount);

                vi.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textCostCode.setId(position);
            holder.editAmount.setId(position);

            try {
                holder.textCostCode.setText(arraySelectedCodes.get(position).costCode.getString("cost_item"));
            } catch (Exception e) {
                Log.e("Error getting cost item", e.toString());
            }

            // Shows the stored amount. An edit reaches the model only when the field loses focus.
            holder.editAmount.setText(arraySelectedCodes.get(position).amount);

            // On losing focus, the row's text is stored into the captured position and the footer
            // total is recomputed. For example, typing 40 in row 0 and moving on sets that code's
            // amount to "40".
            View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus){
                    EditText textAmount = (EditText) v;


                    if (hasFocus) {


                    } else {
                        arraySelectedCodes.get(position).amount = textAmount.getText().toString();
                        updateTotalCell();
                    }
                }
            };



            holder.editAmount.setOnFocusChangeListener(onFocusChangeListener);
            // Done clears focus, which fires the focus listener above, so the amount is committed
            // before the keyboard hides.
            holder.editAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId==EditorInfo.IME_ACTION_DONE){
                        holder.editAmount.clearFocus();
                        hideKeyboard(v);
                    }
                    return false;
                }
            });


            holder.id = position;

            return vi;
        }
    }


    /**
     * Clears the old rows and sets a new adapter, so the list is fully rebuilt from
     * arraySelectedCodes.
     */
    public void showList() {

        list.removeAllViewsInLayout();
        list.setAdapter(new ImageAdapter(this));
    }

    /**
     * Adds the total footer and points textTotal at it. Callers call this before showList sets the
     * adapter.
     */
    private void addTotalCell(){

        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        layoutTotal = (RelativeLayout) li.inflate(R.layout.purchases_totalcell, null, false);
        list.addFooterView(layoutTotal);

        textTotal = (TextView) findViewById(R.id.textTotal);

        // Runs only once, on the first footer built while editing. Later footers, after the codes
        // are cleared and re-added, start blank until updateTotalCell runs.
        if (alreadyExists) {
            String total = getIntent().getExtras().getString("total");
            textTotal.setText(total);
            alreadyExists = false;
        }
    }

    /**
     * Empties the total and then drops the footer. The null textTotal then tells the other code
     * that no footer exists.
     */
    private void removeTotalCell(){

        textTotal.setText("");

        list.removeFooterView(layoutTotal);
        textTotal = null;
    }

    /**
     * Sums the amounts that parse as floats and skips blank or invalid ones. For example, "10", ""
     * and "5.5" give 15.5.
     */
    private void updateTotalCell() {

        float total = 0f;

        for (int k = 0; k < arraySelectedCodes.size(); k++) {

            try {
                Float nextCost = Float.valueOf(arraySelectedCodes.get(k).amount);
                total += nextCost;

            } catch (NumberFormatException nfe) {
                Log.e("Error float parsing", nfe.toString());
            }
        }



        // Uses the default locale and at most two decimals, without grouping, since Save parses
        // it back. Example: 20.0 shows "20", 3.456 shows "3.46" and 1250.5 shows "1250.5".
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setGroupingUsed(false);
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(2);
        String output = formatter.format (total);
        textTotal.setText(output);

    }

    /**
     * Only the camera file path needs saving here; the rest of the form is rebuilt from the
     * intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (destination != null) {
            outState.putString("destination", destination.getAbsolutePath());
        }
    }

    /**
     * Sends each reply to the branch for its request code: 1 vendor, 2 payment, 3 camera, 4 cost
     * codes, 5 library photo. A cancelled or failed reply leaves the state unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                selectedVendorName = data.getStringExtra("name");
                selectedVendorID = data.getStringExtra("id");
                buttonVendor.setText(selectedVendorName);
            }

        }

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                selectedPaymentType = data.getStringExtra("payment");
                selectedPaymentID = data.getStringExtra("payment_ID");
                buttonPaid.setText(selectedPaymentType);
            }

        }

        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // Reads the file chosen in openCamera, or the one restored after recreation. The
                // camera wrote the photo straight to that file.
                savedImagePath = destination.getAbsolutePath();
                System.out.println("RESULT_LOAD_IMAGEPath++" + savedImagePath);
                hasPhoto = true;
                hasWebPhoto = false;
            }
            if (resultCode == RESULT_CANCELED) {
                System.out.println("Picture taking canceled");
            }
        }

        // Merges the picked codes into the current list by division_id, in two passes, so amounts
        // already typed survive.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {

                ArrayList<String> returnedCodes = data.getStringArrayListExtra("codes");
                ArrayList<JSONObject> arrayReturnedCodes = new ArrayList<>();

                for (int p = 0; p < returnedCodes.size(); p++) {
                    try {
                        JSONObject returnedObj = new JSONObject(returnedCodes.get(p));
                        arrayReturnedCodes.add(returnedObj);
                    } catch (Exception e) {
                        Log.e("Error parsing cost code", e.toString());
                    }
                }

                try {
                    // Walks backwards so that removing an entry does not shift the indices still
                    // to be visited. Codes missing from the reply are dropped together with their
                    // amounts.
                    for (int i = arraySelectedCodes.size() - 1; i >= 0; i--) {
                        CostCode code = arraySelectedCodes.get(i);
                        boolean isStillHere = false;
                        for (int j = 0; j < arrayReturnedCodes.size(); j++) {
                            JSONObject returnedCode = arrayReturnedCodes.get(j);
                            if (code.costCode.getString("division_id").equals(returnedCode.getString("division_id"))) {
                                isStillHere = true;
                                break;
                            }
                        }
                        if (!isStillHere) {
                            arraySelectedCodes.remove(i);
                        }
                    }
                    // Appends newly picked codes with an empty amount. For example, with A(50) and
                    // B(20) selected and B and C returned, the list becomes B(20), C("").
                    for (int i = 0; i < arrayReturnedCodes.size(); i++) {
                        JSONObject returnedCode = arrayReturnedCodes.get(i);
                        boolean isHere = false;
                        for (int j = 0; j < arraySelectedCodes.size(); j++) {
                            CostCode code = arraySelectedCodes.get(j);
                            if (returnedCode.getString("division_id").equals(code.costCode.getString("division_id"))) {
                                isHere = true;
                                break;
                            }
                        }
                        if (!isHere) {
                            CostCode addCode = new CostCode();
                            addCode.amount = "";
                            addCode.costCode = returnedCode;
                            arraySelectedCodes.add(addCode);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error cost code", e.toString());
                }

                // Keeps the footer in step with the list: it is added when the first codes appear,
                // recomputed when codes remain, and removed when none are left.
                if (arraySelectedCodes.size() > 0) {
                    if (textTotal == null) {
                        addTotalCell();
                    } else {
                        updateTotalCell();
                    }
                } else if (textTotal != null) {
                    removeTotalCell();
                }
                showList();

            }
        }

        if (requestCode == 5) {
            System.out.println("Added photo from library ---- purchases");

            // Takes only the first returned path as the purchase photo.
            if (resultCode == RESULT_OK && data != null) {

                System.out.println("photo from library result OK");
                // Get list of file paths from returned value
                ArrayList<String> imgsPath = (ArrayList<String>) data.getExtras().getSerializable("image");
                savedImagePath = imgsPath.get(0);
                System.out.println("Image path from existing" + savedImagePath);
                hasPhoto = true;
                hasWebPhoto = false;
            }
        }
    }


    /**
     * Creates a file named IMG_ plus a timestamp under appimages in the app's private files
     * directory. It passes a FileProvider URI so the camera app can write there, and stores the
     * file in destination for request code 3.
     */
    public void openCamera() {
        PaskrLog.addText("Purchases: using camera", getApplicationContext());
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date());
        String fileName = "IMG_" + timeStamp;


        File photo = new File(getFilesDir(), "appimages/");
        if (!photo.exists()) {
            photo.mkdirs();
        }
        destination = new File(photo, fileName);
        Uri outputFileUri = FileProvider.getUriForFile(PurchasesMain.this, CAPTURE_IMAGE_FILE_PROVIDER, destination);

        if (destination != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, 3);
        }
        else{
            displayMessage("Can't find directory for storage.");
        }

    }

    /**
     * Writes the date as month / day / year with spaces and a four-digit year, unlike the M/dd/yy
     * format the date listener uses.
     */
    public void datePickerFinished() {
        String dateText = selectedMonth + " / " + selectedDay + " / " + selectedYear;
        buttonDate.setText(dateText);

    }

    /**
     * The picker's monthOfYear is 0-based: 0 is stored as selectedMonth 1, while myCalendar gets
     * the raw 0, which Calendar treats as January.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            selectedDay = dayOfMonth;
            selectedMonth = monthOfYear+1;
            selectedYear = year;

            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "M/dd/yy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            buttonDate.setText(sdf.format(myCalendar.getTime()));
        }

    };

    /**
     * Hides the soft keyboard using the token of the window that holds the given view.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * Amount keeps the text as typed, "" for newly added codes. It is parsed only when totaling,
     * so an invalid entry still travels to the server.
     */
    class CostCode{
        JSONObject costCode;
        String amount;

    }

    /**
     * Decodes the bounds first, then picks a sample size from the rounded ratio of each side to
     * 350, using the smaller ratio. For a 3000x4000 image the ratios are 9 and 11, so the size is
     * 9. BitmapFactory rounds that down to a power of two, 8, which gives about 375x500.
     */
    private Bitmap resize(String path)
    {
        Bitmap bitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imgHeight = options.outHeight;
        int imgWidth = options.outWidth;

        int desiredSize= 350;   // larger side limit used to pick the sample size

        float scaleHeight = Math.round(imgHeight / (float) desiredSize);
        float scaleWidth = Math.round(imgWidth / (float) desiredSize);

        float scaleFactor = 1;
        if ((imgHeight > desiredSize) || (imgWidth > desiredSize))
        {
            if (scaleHeight < scaleWidth)
            {
                scaleFactor = scaleHeight;
            }
            else
            {
                scaleFactor = scaleWidth;
            }
        }

        // A ratio can round to 0, for example 100/350. A 360x100 image gives ratios 1 and 0, so
        // the smaller ratio, 0, is replaced by 1 here.
        if (scaleFactor == 0)
        {
            scaleFactor = 1;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = (int) scaleFactor;
        options.inJustDecodeBounds = false;

        int width = (int) (imgWidth / scaleFactor);
        int height = (int) (imgHeight / scaleFactor);
        bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }

    /**
     * Every message, including plain notices, is shown in a dialog titled "Error" whose OK button
     * only dismisses it.
     */
    private void displayMessage(String toastString)
    {
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(PurchasesMain.this).create();
        alertDialog.setTitle("Error");

        alertDialog.setMessage(toastString);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.show();
    }

    /**
     * Runs the form post on a worker thread behind a progress dialog. The empty message then
     * reaches saveHandler, which belongs to the main thread, to continue with the UI work.
     */
    public void savePurchase() {

        progressDialog = ProgressDialog.show(this, "",
                "Please wait...");
        new Thread() {

            public void run() {

                getSaveHttpResponse();
                saveHandler.sendEmptyMessage(0);

            }
        }.start();

    }

    /**
     * Posts the form as a URL-encoded body; setting doOutput makes HttpURLConnection send a POST.
     * Any exception is printed and the method returns normally, so saveHandler still runs next.
     */
    public void getSaveHttpResponse() {

        try {

            String myurl = ConstantClass.server_url + "/mobile/api/expense/savePODetails?";
            String loginID = new PrefrenceData().getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
            URL url = new URL(myurl);
            HttpURLConnection conn1 = (HttpURLConnection) url.openConnection();
            conn1.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(conn1.getOutputStream());

            //Send
            System.out.println("------ Send Purchase -------");
            //Send parameters

            String amount = editAmount.getText().toString();
            // Strips thousands separators, so "1,200.50" is sent as "1200.50".
            amount = amount.replace(",","");

            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>(11);
            nameValuePairs.add(new Pair("gc_login_id", loginID));
            nameValuePairs.add(new Pair("bid_id", passedID));
            nameValuePairs.add(new Pair("po_number", passedPO));
            nameValuePairs.add(new Pair("vendor", selectedVendorName));
            nameValuePairs.add(new Pair("vendor_id", selectedVendorID));
            nameValuePairs.add(new Pair("date", buttonDate.getText().toString()));
            nameValuePairs.add(new Pair("payment_type", selectedPaymentID));
            nameValuePairs.add(new Pair("amount", amount));
            nameValuePairs.add(new Pair("expense_id", passedExpenseID));
            nameValuePairs.add(new Pair("description", editDescription.getText().toString()));
            nameValuePairs.add(new Pair("invoice_number", editInvoice.getText().toString()));

            // The total is the footer text when itemized, otherwise the amount text.
            if (textTotal != null) {
                nameValuePairs.add(new Pair("total", textTotal.getText().toString()));
            } else {
                nameValuePairs.add(new Pair("total", editAmount.getText().toString()));
            }
            // Each code becomes {"cost_code_id": division_id, "cost_code_price": amount}. getQuery
            // turns the array into its JSON text and URL-encodes it as a single cost_items value.
            JSONArray array = new JSONArray();

            for (int n = 0; n < arraySelectedCodes.size(); n++){
                JSONObject costCode = new JSONObject();
                costCode.put("cost_code_id", arraySelectedCodes.get(n).costCode.getString("division_id"));
                costCode.put("cost_code_price", arraySelectedCodes.get(n).amount);
                array.put(costCode);
            }
            nameValuePairs.add(new Pair("cost_items", array));

            String query2 = getQuery(nameValuePairs);
            writer.write(query2);
            writer.flush();

            //Receive
            StringBuffer answer = new StringBuffer();
            // Reading the input stream completes the request and waits for the reply. The lines
            // are joined without newlines.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn1.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            writer.close();
            reader.close();
            System.out.println("Response from purchases --- " + answer.toString());

            response = answer.toString();

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Runs on the main thread after the save. If a local photo exists it starts the upload,
     * otherwise it closes the activity with RESULT_OK.
     */
    private Handler saveHandler = new Handler() {

        @Override
        public void handleMessage(Message msg2)

        {
            super.handleMessage(msg2);

            progressDialog.dismiss();

            try {
                if (!savedImagePath.equals("")) {
                    sendPhoto();

                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (Exception e) {
                System.out.println("Error in purchases save..." + e);

            }

        }
    };

    /**
     * Uses the same pattern as savePurchase: a progress dialog, the upload on a worker thread,
     * then sendPhotoHandler on the main thread.
     */
    public void sendPhoto() {
        progressDialog = ProgressDialog.show(this, "",
                "Please wait...");
        new Thread() {

            public void run() {

                getPhotoHttpResponse();
                sendPhotoHandler.sendEmptyMessage(0);

            }
        }.start();

    }

    /**
     * Downsizes the photo, encodes it as JPEG at quality 100, and uploads it as photo_data with
     * the bid, login, PO and expense IDs. An exception at any step is printed, and the handler
     * still runs.
     */
    public void getPhotoHttpResponse() {
        try {
            try {
                bm = resize(savedImagePath);
            } catch (Exception e) {
                System.out.println("Error resizing photo ......... throwing log error");
                Log.e(e.getClass().getName(), e.getMessage());
            }

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            byte[] ba = bao.toByteArray();
            String loginID = new PrefrenceData().getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());

            String url = ConstantClass.server_url + "/mobile/api/updatepophoto/index.cfm";

            // The multipart reply returned by finish() is stored in response.
            MultipartPost multipart = new MultipartPost(url, "UTF-8");

            multipart.addFilePart("photo_data", ba);
            multipart.addFormField("bidid", passedID);
            multipart.addFormField("gc_login_id", loginID);
            multipart.addFormField("po_number", passedPO);
            multipart.addFormField("expense_id", passedExpenseID);

            response = multipart.finish();


            System.out.println("Response from purchases add photo--- "
                    + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the activity with RESULT_OK once the upload thread ends, whatever the upload's result
     * was.
     */
    private Handler sendPhotoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg2)

        {
            super.handleMessage(msg2);

            progressDialog.dismiss();

            try {
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                System.out.println("Error in purchases cost codes..." + e);

            }

        }
    };

    /**
     * Joins the pairs as name=value with "&", URL-encoding both sides as UTF-8. For example,
     * ("description", "a b&c") becomes description=a+b%26c. Every value must be non-null, since
     * toString is called on it.
     */
    private String getQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException {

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
        System.out.println("Running getquery purchases.....");
        System.out.println("Result is..." + result);
        return result.toString();
    }

}
