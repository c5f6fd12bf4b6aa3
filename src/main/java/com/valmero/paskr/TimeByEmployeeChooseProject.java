/*
 * Lets the user pick one or more projects for an employee, using project names and ids passed in
 * the intent, and forwards the picks to TimeByEmployeeProjects. Selection state lives in
 * arrayCheckmarks, a list of "0"/"1" strings kept index-parallel to arrayProjectNames and
 * arrayProjectIds. Checkbox clicks in the full list toggle it, and taps in the filtered search
 * list set it. Next gathers every index marked "1" into new name and id lists. When the next
 * screen returns RESULT_OK, this screen finishes with RESULT_OK as well.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class TimeByEmployeeChooseProject extends Activity {
	ListView listView;
	/**
	 * These empty lists are replaced in onCreate by the intent's "projects" and "project_ids"
	 * lists.
	 */
	ArrayList<String> arrayProjectNames = new ArrayList<String>();
	ArrayList<String> arrayProjectIds = new ArrayList<String>();
	/**
	 * One entry per project at the same index as its name and id: "1" means selected, "0" means
	 * not.
	 */
	ArrayList<String> arrayCheckmarks = new ArrayList<String>();
	

	String response;
	ArrayAdapter listAdapter;
	ProgressDialog progressDialog;
	Button buttonNext;
	EditText editSearch;
	String selectedEmployeeName;
	String selectedEmployeeId;
	/**
	 * Holds names only, so its positions do not match full-list indices; a tap here is mapped back
	 * to the full list by name equality.
	 */
	ArrayList<String> arrayFilteredProjects = new ArrayList<String>();
	String selectedDay;
	String selectedMonth;
	String selectedYear;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timebyemployee_chooseproject);

		final TextView projectName = (TextView) findViewById(R.id.project_name_text);
		projectName.setText("");

		TextView listName = (TextView) findViewById(R.id.po_list_name);
		listName.setText("Select Projects");

		listView = (ListView) findViewById(R.id.po_list);
		buttonNext = (Button)findViewById(R.id.next_btn);

		selectedEmployeeName = getIntent().getExtras().getString("employee");
		selectedEmployeeId = getIntent().getExtras().getString("employee_id");
		
		// Names and ids must be the same length and order, because Next reads
		// arrayProjectIds.get(h) for each selected name index h.
		arrayProjectNames = getIntent().getExtras().getStringArrayList("projects");
		arrayProjectIds = getIntent().getExtras().getStringArrayList("project_ids");
		
		selectedDay = getIntent().getExtras().getString("day");
		selectedMonth = getIntent().getExtras().getString("month");
		selectedYear = getIntent().getExtras().getString("year");

		projectName.setText(selectedEmployeeName);
		System.out.println("employee name: "+selectedEmployeeName+" employee id: "+selectedEmployeeId);

		//Make an array of 0's
		for(int i=0;i<arrayProjectNames.size();i++){
			// Must run after the lists are loaded and before show_data(), because getView and the
			// Next loop index arrayCheckmarks by project position.
			arrayCheckmarks.add("0");
		}
		show_data();

		// search functionality
		editSearch = (EditText)findViewById(R.id.editSearch);


		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) 
			{


				// An empty search box restores the full checkbox list, which is built from
				// arrayCheckmarks and so shows all current selections.
				if(editSearch.getText().length()==0)
				{
					// reset listview values
					listView.setAdapter(new ImageAdapter(TimeByEmployeeChooseProject.this));
				}
				else
				{
					arrayFilteredProjects.clear();
					for (String p : arrayProjectNames) 
					{
						// keep the projects whose name contains the search term
						if (s.length() <= p.length()) 
						{
							if (p.toLowerCase().contains(s.toString().toLowerCase())) 
							{
								arrayFilteredProjects.add(p);
							}
						}
					}
					// A fresh adapter is built over the filtered names on every text change.
					listAdapter = new ArrayAdapter(TimeByEmployeeChooseProject.this,
							R.layout.timeemployee_project_listitem,R.id.textname, arrayFilteredProjects);

					listView.setAdapter(listAdapter);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
					{	
						public void onItemClick(AdapterView<?> a, View v, int i, long id) 
						{				

							//when one project is selected, update the array, make 1
							//get the project from the list item and then check in the main array, and mark it 1.

							AlertDialog alert = new AlertDialog.Builder(TimeByEmployeeChooseProject.this).create();
							alert.setTitle("Project Selected");
							alert.setMessage("Select another project or tap next to continue.");
			                alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) 
			                    {
			                    	dialog.dismiss();

			                    }
			                });		
			                alert.show();

							
							// The tapped row's text is the project name, taken from the filtered
							// adapter.
							String selectedProject=listView.getItemAtPosition(i).toString();
							


							// Only the first full-list entry with an equal name is marked because
							// of the break, so among duplicate names only the first is selected. A
							// search tap can only set "1"; it never clears a selection.
							for(int j=0;j<arrayProjectNames.size();j++)
							{

								if(selectedProject.equals(arrayProjectNames.get(j)))
								{
									arrayCheckmarks.set(j, "1");
									break;
								}
							}

							// Clearing the box fires onTextChanged with empty text, which switches
							// back to the full list with the new checkmark visible.
							editSearch.setText("");

						}
					});

				}			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});



		buttonNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) 
			{
				ArrayList<String> selectedProjectNames = new ArrayList<String>();
				ArrayList<String> selectedProjectIds = new ArrayList<String>();
				// The selected lists keep the original project order, not the order in which
				// projects were picked.
				for(int h=0;h<arrayProjectNames.size();h++){
					if(arrayCheckmarks.get(h).equals("1")){
						selectedProjectNames.add(arrayProjectNames.get(h));
						selectedProjectIds.add(arrayProjectIds.get(h));
					}
				}
				
				
				

				// check if something was selected or not.
				// if selected 0 then show dialog.
				

				if(selectedProjectNames.size()==0){
					AlertDialog alert = new AlertDialog.Builder(TimeByEmployeeChooseProject.this).create();
					alert.setTitle("No projects selected.");
					alert.setMessage("Select at least 1 project.");
					alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();

						}
					});		
					alert.show();
				}else{
					// Ids are sent under "projects_id", not the "project_ids" key this screen
					// reads, so the next screen must read "projects_id".
					Intent i=new Intent(v.getContext(),TimeByEmployeeProjects.class);
	
					i.putExtra("employee",selectedEmployeeName);
					i.putExtra("employee_id",selectedEmployeeId);
					i.putExtra("projects",selectedProjectNames);
					i.putExtra("projects_id",selectedProjectIds);
					i.putExtra("day",selectedDay);
					i.putExtra("month",selectedMonth);
					i.putExtra("year",selectedYear);
					
					// Request code 3 is the one onActivityResult checks for.
					startActivityForResult(i, 3);
				}
			}
		});
	}
	
	public void show_data(){
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this));

	}

	/**
	 * Reads arrayProjectNames and arrayCheckmarks directly, so a call to show_data() reflects
	 * their current contents. getItem returns the position, not the name.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		public ImageAdapter(Context c) {
			mContext = c;
		}
		public int getCount() {
			return arrayProjectNames.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {


			ViewHolder holder = null;

			if(convertView == null){

				holder = new ViewHolder();
				LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				convertView = layoutInflater.inflate(R.layout.list_employee, null);

				holder.textname = (TextView) convertView.findViewById(R.id.textname);
				
				holder.check1 = (CheckBox) convertView.findViewById(R.id.check1);
				convertView.setTag(holder);

			}
			else{
				holder = (ViewHolder) convertView.getTag();


			}

			// Row views are recycled, so the position is re-stored as the view id on every bind;
			// the checkbox listener reads it back as the index into arrayCheckmarks.
			holder.textname.setId(position);
			holder.check1.setId(position);
			holder.textname.setText(arrayProjectNames.get(position));

			// The checked state is set explicitly from arrayCheckmarks so a recycled row does not
			// keep the previous row's check.
			if(arrayCheckmarks.get(position).equals("1"))
			{
				holder.check1.setChecked(true);


			}else
			{
				holder.check1.setChecked(false);
			}

			// Flips the stored flag between "0" and "1" and sets the checkbox to match, so the
			// list and arrayCheckmarks stay in step.
			holder.check1.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();

					// see if this project was previously marked or not
					String previousValue=arrayCheckmarks.get(id);

					if(previousValue.equals("1"))
					{
						arrayCheckmarks.set(id,"0");
						cb.setChecked(false);


					}else
					{
						arrayCheckmarks.set(id,"1");
						cb.setChecked(true);


					}


				}
			});
			holder.id = position;
			return convertView;
		}

	}

	/**
	 * Caches a row's views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView textname;
		CheckBox check1;
		int id;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for request 3 is passed up. Any other result leaves this screen open
		// with its selections intact.
		if(requestCode==3 && resultCode==RESULT_OK){

			System.out.println("In timebyemployeechooseproject, result OK finishing..");
			setResult(RESULT_OK);
			finish();

		}
	}



}
