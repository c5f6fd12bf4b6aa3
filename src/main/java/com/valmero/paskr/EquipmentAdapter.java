package com.valmero.paskr;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * An {@link EquipmentAdapter} knows how to create a list item layout for each equip data
 * in the data source (a list of {@link Equipment} objects).
 * <p/>
 * These list item layouts will be provided to an adapter view like
 * ListView to be displayed to the user.
 */
public class EquipmentAdapter extends ArrayAdapter<Equipment> {

    /**
     * Holds the list given to the constructor; getView reads each row's Equipment from it by
     * position and writes edits back into it.
     */
    private List<Equipment> arrayEquipment = new ArrayList<Equipment>();
    private Context mContext;
    private DatePickerDialog datePickerDialog;
    /**
     * One Calendar shared by every row, so the last date parsed or picked on any row seeds the
     * next dialog when a row's button text is empty.
     */
    private Calendar dateSelected = Calendar.getInstance();

    /**
     * The context is used to inflate the layout file, and the list is the data we want
     * to populate into the lists.
     *
     * @param nContext        The current context. Used to inflate the layout file.
     * @param equipmentArrays A List of Equipment objects to display in a list
     */
    public EquipmentAdapter(Context nContext, ArrayList<Equipment> equipmentArrays) {
        // Resource id 0 because getView always supplies its own layout.
        super(nContext, 0, equipmentArrays);
        mContext = nContext;
        arrayEquipment = equipmentArrays;
    }

    /**
     * Provides a view for an adapter view (ListView, GridView, etc.)
     *
     * @param position    The AdapterView position that is requesting a view
     * @param convertView The recycled view to populate.
     * @param parent      The parent ViewGroup that is used for inflation.
     * @return The View for the position in the AdapterView.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when the ListView offers one, so every listener below is
        // reattached on each bind to capture this row's position.
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_equipment, parent, false);
        }

        // Get the {@link Equipment} object located at this position in the list
        final Equipment currentEquipment = arrayEquipment.get(position);

        final EditText edit_description = (EditText)listItemView.findViewById(R.id.editDescription);
        edit_description.setText(currentEquipment.getDescription());
        // The edited description is written back only when the field loses focus, not on each
        // keystroke.
        edit_description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                EditText myText = (EditText)v;
                if(!b) {
                    System.out.println("Edit Description lost focus at position" + position);
                    Equipment tempValue = arrayEquipment.get(position);
                    tempValue.setDescription(myText.getText().toString());
                    arrayEquipment.set(position, tempValue);
                }
            }
        });

        final Button btn_owner = (Button)listItemView.findViewById(R.id.buttonOwner);
        btn_owner.setText(currentEquipment.getOwner());
        btn_owner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        final Button btn_returnon = (Button)listItemView.findViewById(R.id.buttonDate);
        btn_returnon.setText(currentEquipment.getReturnOn());

        // Day and month are zero-padded to two digits with a four-digit year; the same pattern
        // parses the button text back into a date.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        btn_returnon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This aliases dateSelected rather than copying it, so a successful parse also
                // changes the shared calendar.
                final Calendar newCalendar = dateSelected;
                // With empty text the dialog opens on whatever dateSelected already holds,
                // initially the current date.
                if(!btn_returnon.getText().toString().equals("")) {
                    try {
                        String datepassed = btn_returnon.getText().toString();
                        newCalendar.setTime(dateFormatter.parse(datepassed));
                    }
                    catch(Exception e){
                        // On unparseable text the calendar keeps its previous value and the dialog
                        // still opens.
                        Log.e("Date Parsing Error", "Exception: " + e.toString());
                    }
                }

                datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar.MONTH, so it is stored
                        // unchanged; hour and minute are reset to zero.
                        dateSelected.set(year, monthOfYear, dayOfMonth, 0, 0);
                        btn_returnon.setText(dateFormatter.format(dateSelected.getTime()));
                        Equipment tempValue = arrayEquipment.get(position);
                        tempValue.setReturnOn(btn_returnon.getText().toString());
                        arrayEquipment.set(position, tempValue);
                    }
                },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                // The button shows the seed date even if the dialog is then cancelled; the
                // Equipment entry changes only in onDateSet.
                btn_returnon.setText(dateFormatter.format(dateSelected.getTime()));
                datePickerDialog.show();
            }
        });

        // Return the whole list item layout so that it can be shown in the ListView
        return listItemView;
    }
}
