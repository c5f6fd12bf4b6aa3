package com.valmero.paskr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each contact's name and company. The resource id 0 is passed because getView inflates its
 * own layout.
 */
public class ProjectContactAdapter extends ArrayAdapter<ProjectContact> {
    public ProjectContactAdapter(Context context, ArrayList<ProjectContact> users) {
        super(context, 0, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ProjectContact prContact = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Only inflated when no recycled row is offered. attachToRoot is false because the
            // ListView adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_display_contacts, parent, false);
        }
        // Lookup view for data population
        TextView tvFName = (TextView) convertView.findViewById(R.id.textname);
        TextView tvCompany = (TextView) convertView.findViewById(R.id.textcompany);

        // Populate the data into the template view using the data object
        tvFName.setText(prContact.getName());
        tvCompany.setText(prContact.getCompany());

        // Return the completed view to render on screen
        return convertView;
    }
}
