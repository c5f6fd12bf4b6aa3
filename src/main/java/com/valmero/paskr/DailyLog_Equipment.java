/*
 * Lets the user edit the day's equipment list for a project and hands it back through the shared
 * ConstantClass.arraySavedEquipment list. onCreate copies that list into arrayEquipment, which
 * AdapterEquipment draws row by row. Row controls write edits straight into arrayEquipment. The
 * owner is picked in DailyLog_VendorSelect and applied in onActivityResult, using selectedPosition
 * to find the row. Submit first copies arrayEquipment back into the shared list and only then runs
 * validateData, which blocks with a dialog, asks for confirmation, or calls saveItems to finish
 * with RESULT_OK. Rows are never dropped here; removing one only marks its action type "delete".
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DailyLog_Equipment extends Activity {

    ListView theList;
    AdapterEquipment equipmentAdapter;
    /**
     * Working copy of the rows. The adapter reads it by list position, so its indices must match
     * row positions, and the footer button sits after the last index.
     */
    ArrayList<Equipment> arrayEquipment = new ArrayList<Equipment>();

    String daily_year, daily_month, daily_day;
    private DatePickerDialog datePickerDialog;
    /**
     * One Calendar shared by every row's date picker. It keeps the last date set or parsed, and it
     * is the starting date for a row whose button is blank.
     */
    private Calendar dateSelected = Calendar.getInstance();
    /**
     * The row whose Owner button was tapped last. onActivityResult writes the chosen vendor into
     * this index, so it must be set before the vendor screen starts.
     */
    int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_logs_equipment);

        daily_year    = ConstantClass.DAILY_LOGS_YEAR;
        daily_month   = ConstantClass.DAILY_LOGS_MONTH;
        daily_day     = ConstantClass.DAILY_LOGS_DAY;

        Button btnSubmit_take = (Button) findViewById(R.id.submit_btn);
        TextView txtName = (TextView) findViewById(R.id.labelTop);
        txtName.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
        TextView txtDate = (TextView) findViewById(R.id.labelNameDate);
        txtDate.setText("Equipment " + daily_month + "-" + daily_day + "-" + daily_year);

        // addAll copies references to the same Equipment objects, so setter edits made in rows
        // show through the shared list at once, while rows added here reach it only on submit.
        arrayEquipment.addAll(ConstantClass.arraySavedEquipment);

        theList = (ListView)findViewById(R.id.list_equipment);
        equipmentAdapter = new AdapterEquipment(this);
        theList.setAdapter(equipmentAdapter);


        // The footer is added after the adapter is set, so it stays below the last row. Tapping it
        // appends a blank record and rebuilds the list, scrolling to the end.
        Button addButton = new Button(this);
        addButton.setText("Tap to Add More");
        addButton.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
        addButton.setTypeface(null, Typeface.BOLD);
        addButton.setTextSize(18);
        theList.addFooterView(addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hiding the keyboard clears focus, which fires the description focus listener and
                // saves any half-typed text before the list is rebuilt.
                hideKeyboard();
                arrayEquipment.add(new Equipment("", "", "", "", "new", "0"));
                loadListView();
            }
        });

        btnSubmit_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PaskrLog.addText("DailyLog_Equipment v2 pressed submit", getApplicationContext());
                // Clearing focus here commits the description being edited into arrayEquipment
                // before that list is copied.
                hideKeyboard();

                // The shared list is overwritten before validation, so it keeps the edits even
                // when validateData shows a dialog and the screen stays open.
                ConstantClass.arraySavedEquipment.clear();
                ConstantClass.arraySavedEquipment.addAll(arrayEquipment);

                validateData();

            }
        });
    } // END ON CREATE

    // Validates data; shows a dialog if there is a missing description (it will not be saved)
    public void validateData() {

        boolean descriptionMissing = false;
        boolean ownerOrReturnOnMissing = false;

        // Pass One: Check for missing information;
        // if a description is missing, this overrides all other messages
        for(int i=0; i< ConstantClass.arraySavedEquipment.size(); i++) {

            // A blank owner raises the confirmation flag even on rows marked "delete", while a
            // blank return date or description is ignored on such rows. Example: row 0 has a
            // description but no owner, and row 1 has no description and is not deleted. The flag
            // is set on row 0, the loop stops at row 1, and the blocking dialog wins.
            Equipment thisEquipment = ConstantClass.arraySavedEquipment.get(i);

            // Look for other non-description fields missing
            if (thisEquipment.getOwner().equals("") ||
                    (thisEquipment.getReturnOn().equals("") && !thisEquipment.getActionType().equals("delete"))
                    ) {
                ownerOrReturnOnMissing = true;
            }

            // If a description is missing, stop checking
            if (thisEquipment.getDescription().equals("") && !thisEquipment.getActionType().equals("delete")) {
                descriptionMissing = true;
                break;
            }

        }

        // A missing description blocks saving outright; the dialog only closes and the user keeps
        // editing.
        if (descriptionMissing) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Can't Save Without Description");
            alert.setMessage("All equipment must have a description to save.");
            alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();


        } else {
            // Ask before saving if other fields are blank, otherwise save
            if (ownerOrReturnOnMissing) {
                // The labels sit on swapped roles: "Yes" is the negative button and calls
                // saveItems, and "Cancel" is the positive one and only closes the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("Some information is blank; save anyway?");
                alert.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveItems();
                    }
                });
                alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            } else {
                // Nothing is blank, so the screen finishes at once.
                saveItems();
            }
        }

    }

    // Removes records with any blank field, then saves
    public void removeBlankItems() {
        // All three fields are checked regardless of action type, so rows marked "delete" with a
        // blank field are dropped too. Example: blank rows at 0 and 1. Row 0 is removed, i drops
        // to -1, and the loop returns to 0 to check the former row 1.
        for (int i = 0; i < ConstantClass.arraySavedEquipment.size(); i++) {

            Equipment thisEquipment = ConstantClass.arraySavedEquipment.get(i);

            if (thisEquipment.getOwner().equals("") || thisEquipment.getDescription().equals("") || thisEquipment.getReturnOn().equals("")) {
                ConstantClass.arraySavedEquipment.remove(i);
                // the next item moved into this index
                i--;
            }

        }

        saveItems();

    }

    /**
     * No data goes in the result Intent; the caller reads the outcome from
     * ConstantClass.arraySavedEquipment, which submit has already filled.
     */
    public void saveItems(){
        Intent in = new Intent();
        setResult(RESULT_OK, in);
        finish();
    }

    // Reloads the listview with data
    public void loadListView() {
        // A fresh adapter forces every visible row to rebind from arrayEquipment.
        equipmentAdapter = new AdapterEquipment(this);
        theList.setAdapter(equipmentAdapter);

        // Posted so it runs after the list has laid out the new adapter. getCount includes the
        // footer, so with three rows the count is 4 and selection 3 lands on the footer, keeping
        // the newest row in view just above it.
        theList.post(new Runnable() {
            @Override
            public void run() {
                theList.setSelection(theList.getCount() - 1);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check if the request code is same as what is passed  here it is 1 for Owner
        if(requestCode==1)
        {
            // Any other result, such as backing out of vendor selection, leaves the row unchanged.
            if (resultCode == RESULT_OK) {
                // The vendor screen returns a serialized map. Its "companyId" and "companyName"
                // entries become the row's company ID and the text on its Owner button.
                @SuppressWarnings("unchecked")
                HashMap<String,String> vendor=(HashMap<String,String>)data.getSerializableExtra("vendor");

                // selectedPosition was set by the Owner button just before startActivityForResult,
                // so this is the row that was tapped.
                Equipment thisEquipment = arrayEquipment.get(selectedPosition);

                thisEquipment.setCompanyID(vendor.get("companyId"));
                thisEquipment.setOwner(vendor.get("companyName"));

                arrayEquipment.set(selectedPosition, thisEquipment);
                loadListView();

            }
        }

    }

    /**
     * True only when there is an active network that is connected or connecting. With no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    public boolean CheckInetenetConnection(){
        ConnectivityManager ConnectionManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = ConnectionManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting() == true )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Shows a message that OK or Back dismisses; touching outside does not close it. The OK
     * handler adds nothing beyond the default dismissal.
     */
    public void Internet_alert(){
        AlertDialog alertDialog = new AlertDialog.Builder(DailyLog_Equipment.this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setMessage(" Please check your internet connection. Please try again ");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    private void hideKeyboard() {
        // With no focused view there is no field to commit and no keyboard to hide, so nothing
        // happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            //Remove focus from the field
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Draws one row per element of arrayEquipment, reading the outer activity's list directly
     * instead of keeping its own.
     */
    public class AdapterEquipment extends BaseAdapter {
        private Context mContext;

        public AdapterEquipment(Context c) {
            mContext=c;
        }
        @Override
        public int getCount() {
            return arrayEquipment.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the Equipment; code that needs the record reads
            // arrayEquipment.
            return(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row;

            // check if we have something in our recyled views and use that
            if (convertView==null) {
                LayoutInflater inflater=LayoutInflater.from(mContext);
                row=inflater.inflate(R.layout.list_item_equipment, parent, false);
            } else {
                row=convertView;
            }

            // Even positions get gray94 and odd ones gray96, so rows 0, 1 and 2 alternate 94, 96,
            // 94.
            if (position % 2 == 0) {
                row.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray94));
            } else {
                row.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray96));
            }

            // pull in the variable for the current cell
            final Equipment currentItem = arrayEquipment.get(position);

            // Description
            final EditText editDescription = (EditText)row.findViewById(R.id.editDescription);
            // A recycled row keeps the text, listeners and enabled state of the position it showed
            // before, so each of these is set again here for this position.
            editDescription.setText(currentItem.getDescription());
            editDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText temp = (EditText)v;

                    // Text reaches the array only when the field loses focus, not on each
                    // keystroke; hideKeyboard relies on this to commit edits.
                    if (!hasFocus) {
                        // Description has lost focus; set the value in the array
                        System.out.println("Edit Description lost focus at position" + position);
                        Equipment thisItem = arrayEquipment.get(position);
                        thisItem.setDescription(temp.getText().toString());
                        arrayEquipment.set(position,thisItem );
                    }
                }
            });


            // Owner button
            final Button buttonOwner = (Button)row.findViewById(R.id.buttonOwner);
            buttonOwner.setText(currentItem.getOwner());
            buttonOwner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    // Recorded so onActivityResult knows which row the chosen vendor belongs to;
                    // request code 1 is the value it checks.
                    selectedPosition = position;
                    Intent intent = new Intent(v.getContext(), DailyLog_VendorSelect.class);
                    startActivityForResult(intent, 1);
                }
            });

            // Return On button
            final Button buttonReturnOn = (Button)row.findViewById(R.id.buttonDate);
            buttonReturnOn.setText(currentItem.getReturnOn());

            // The same pattern is used to show and to store return dates, so a stored date parses
            // back when the button is tapped again.
            final SimpleDateFormat myDate = new SimpleDateFormat("MM-dd-yyyy");
            buttonReturnOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // newCalendar is the same object as dateSelected, so parsing this row's date
                    // moves the shared calendar too. A blank button leaves it at whatever date any
                    // row used last.
                    Calendar newCalendar = dateSelected;

                    if (!(buttonReturnOn.getText().toString().equals(""))) {
                        try {
                            newCalendar.setTime(myDate.parse(buttonReturnOn.getText().toString()));
                        } catch (Exception e) {
                            // A date that will not parse is only logged; the picker then opens on
                            // the shared calendar's current date.
                            Log.e("Date Parsing Error", "Exception: " + e.toString());
                        }
                    }
                    datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months start at 0, as Calendar's do, so monthOfYear 2 is
                            // stored as it is and formatted back as "03".
                            dateSelected.set(year, monthOfYear, dayOfMonth, 0, 0);
                            buttonReturnOn.setText(myDate.format(dateSelected.getTime()));
                            Equipment thisItem = arrayEquipment.get(position);
                            thisItem.setReturnOn(buttonReturnOn.getText().toString());
                            arrayEquipment.set(position, thisItem);
                        }
                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    // The button shows the picker's starting date as soon as it opens, but the
                    // row's stored return date changes only in onDateSet.
                    buttonReturnOn.setText(myDate.format(dateSelected.getTime()));
                    datePickerDialog.show();

                }
            });


            // Remove button
            final Button buttonRemove = (Button)row.findViewById(R.id.button_remove);
            // Label and colour follow the stored action type, so a recycled row shows the right
            // state.
            if (currentItem.getActionType().equals("delete")) {
                buttonRemove.setText("Removed");
                buttonRemove.setBackgroundColor(getResources().getColor(R.color.paskr_gray60));
            }
            else {
                buttonRemove.setText("Remove");
                buttonRemove.setBackgroundColor(getResources().getColor(R.color.paskr_blue));
            }
            buttonRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Equipment thisItem = arrayEquipment.get(position);
                    // currentItem was read from the same index at bind time, and
                    // arrayEquipment.set only puts the same object back, so this test sees the
                    // current toggle. Undoing a removal sets the type to "new" whatever it was
                    // before.
                    if (currentItem.getActionType().equals("delete")) {
                        // Set regular
                        thisItem.setActionType("new");
                        arrayEquipment.set(position, thisItem);
                        buttonRemove.setBackgroundColor(getResources().getColor(R.color.paskr_blue));
                        buttonRemove.setText("Remove");
                        buttonOwner.setClickable(true);
                        buttonReturnOn.setClickable(true);
                        // Touch-mode focusability is restored along with focusability so the field
                        // can be tapped into again.
                        editDescription.setFocusableInTouchMode(true);
                        editDescription.setFocusable(true);
                    } else {
                        // Set remove
                        thisItem.setActionType("delete");
                        arrayEquipment.set(position, thisItem);
                        buttonRemove.setBackgroundColor(getResources().getColor(R.color.paskr_gray60));
                        buttonRemove.setText("Removed");
                        buttonOwner.setClickable(false);
                        buttonReturnOn.setClickable(false);
                        editDescription.setFocusable(false);
                    }
                }
            });


            // Applied after the listeners so the row's controls match its stored state, whatever
            // the recycled view had before.
            if (arrayEquipment.get(position).getActionType().equals("delete")) {
                buttonOwner.setClickable(false);
                buttonReturnOn.setClickable(false);
                editDescription.setFocusable(false);
            } else {
                buttonOwner.setClickable(true);
                buttonReturnOn.setClickable(true);
                editDescription.setFocusableInTouchMode(true);
                editDescription.setFocusable(true);
            }

            return(row);
        }

        @Override
        public long getItemId(int position) {
            return(position);
        }

    }

}
