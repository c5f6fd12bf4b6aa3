package com.valmero.paskr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds Contractor rows and writes each row's edits and remove state back into the same list it
 * displays.
 */
public class ContractorAdapter extends ArrayAdapter<Contractor> {

    private List<Contractor> arrayContractors = new ArrayList<Contractor>();
    private Context mContext;


    public ContractorAdapter(Context context, ArrayList<Contractor> list) {

        // Resource 0 is passed because getView inflates its own layout. The list given to super is
        // the same instance kept below, so changes made through either are seen by both.
        super(context, 0 , list);

        mContext = context;
        arrayContractors = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Final so the listeners below can reach the row's views.
        final View listItem;

        // check what view is being passed in
        if (convertView == null) {

            // create the list item using the list_item_contractor_v2.xml file; return in listItem
            listItem = LayoutInflater.from(mContext).inflate(R.layout.list_item_contractor_v2,parent,false);

        } else {

            // use cell being reused
            listItem = convertView;
        }

        // colorize the list view item depending on row number
        // odd = lightest gray (paskr_gray96); even = slightly darker gray (paskr_gray94)
        if (position % 2 == 0) {
            // The color is set on every bind because a recycled view keeps the previous row's
            // background.
            listItem.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray94));
        } else {
            listItem.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray96));
        }

        // get the current contractor item from this position
        final Contractor currentItem = arrayContractors.get(position);

        // get the company name view, set the company name
        TextView companyName = (TextView)listItem.findViewById(R.id.textContractor);
        companyName.setText(currentItem.getCompanyName());

        // get the hours view, set the hours
        final EditText editHours = (EditText)listItem.findViewById(R.id.editHours);
        editHours.setText(currentItem.getHours());

        // attach focus change listener to hours
        editHours.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // reference to the current view
                EditText editView = (EditText)v;

                if (!hasFocus) {

                    // focus was lost -- update the member variable
                    // get the current contractor
                    Contractor contractor = arrayContractors.get(position);

                    // update the hours property for this contractor
                    contractor.setHours(editView.getText().toString());

                    // replace the Contractor item at this position in the list
                    arrayContractors.set(position, contractor);

                }

            }
        });

        // get the number present view, set the number present
        final EditText editNumPresent = (EditText)listItem.findViewById(R.id.editNumPresent);
        editNumPresent.setText(currentItem.getNumberPresent());

        editNumPresent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // reference to the current view
                EditText editView = (EditText) v;

                if (!hasFocus) {

                    // focus was lost -- update the member variable
                    // get the current contractor
                    Contractor contractor = arrayContractors.get(position);

                    // update the number present property for this contractor
                    contractor.setNumberPresent(editView.getText().toString());

                    // replace the Contractor item at this position in the list
                    arrayContractors.set(position, contractor);

                }
            }
        });

        // get the task view, set the task
        final EditText editTask = (EditText)listItem.findViewById(R.id.editTask);
        editTask.setText(currentItem.getTask());

        // attach focus change listener to task
        editTask.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // reference to the current view
                EditText editView = (EditText)v;

                if (!hasFocus) {

                    // focus was lost -- update the member variable
                    // get the current contractor
                    Contractor contractor = arrayContractors.get(position);

                    // update the task name for this contractor
                    contractor.setTask(editView.getText().toString());

                    // replace the Contractor item at this position in the list
                    arrayContractors.set(position, contractor);

                }
            }
        });

        // get the button remove view
        final Button buttonRemove = (Button)listItem.findViewById(R.id.button_remove);

        // if item is marked for deletion, change button to "removed"
        if (currentItem.getActionType().equals("delete")) {

            buttonRemove.setText("Removed");
            buttonRemove.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray60));

        } else {

            // otherwise set up button so it can be removed
            buttonRemove.setText("Remove");
            buttonRemove.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_blue));
        }

        // attach click listener to remove button
        buttonRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // get a reference to the Contractor item we clicked on, in the contractor list
                Contractor contractor = arrayContractors.get(position);

                // toggle the contractor's action type between "delete" and "new"
                if (currentItem.getActionType().equals("delete")) {

                    // user clicked on "Removed" button, so reset it back to "Remove"

                    // set the action type to "new"
                    contractor.setActionType("new");

                    // replace the Contractor item at this position in the list
                    arrayContractors.set(position,contractor);

                    buttonRemove.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_blue));
                    buttonRemove.setText("Remove");
                    // setFocusable(false) also clears focusable-in-touch-mode, so both must be
                    // restored or the fields cannot be tapped into again.
                    editHours.setFocusableInTouchMode(true);
                    editNumPresent.setFocusableInTouchMode(true);
                    editTask.setFocusableInTouchMode(true);

                    editHours.setFocusable(true);
                    editNumPresent.setFocusable(true);
                    editTask.setFocusable(true);


                } else {

                    // user clicked on "Remove" button, so change label to "Removed"

                    // set the action type to "delete" so this contractor is marked for deletion
                    contractor.setActionType("delete");

                    // replace the Contractor item at this position in the list
                    arrayContractors.set(position,contractor);

                    buttonRemove.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray60));
                    buttonRemove.setText("Removed");

                    // If a field has focus, making it unfocusable clears its focus, so its focus
                    // listener still stores the typed text.
                    editHours.setFocusable(false);
                    editNumPresent.setFocusable(false);
                    editTask.setFocusable(false);

                }
            }
        });


        // Reapplied on every bind because a recycled view may carry the focus state of a removed
        // row.
        if (arrayContractors.get(position).getActionType().equals("delete")) {
            editHours.setFocusable(false);
            editNumPresent.setFocusable(false);
            editTask.setFocusable(false);

        } else {
            editHours.setFocusableInTouchMode(true);
            editNumPresent.setFocusableInTouchMode(true);
            editTask.setFocusableInTouchMode(true);

            editHours.setFocusable(true);
            editNumPresent.setFocusable(true);
            editTask.setFocusable(true);

        }

        return listItem;
    }



}
