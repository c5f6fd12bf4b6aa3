/*
 * Shows the project names passed in by the caller, filters them by the search box, and returns the
 * chosen name and id as an activity result. setFullProjectList binds the unfiltered names. Typing
 * rebuilds arrayFilteredProjects and rebinds the list with a listener that maps the picked name
 * back to its id by searching the full list.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class PurchasesSelectProject extends Activity
{
	ListView listProjects;
	/**
	 * Names and ids arrive from the caller as parallel lists, so arrayProjectIds.get(i) is the id
	 * for arrayProjectNames.get(i).
	 */
	ArrayList<String> arrayProjectNames = new ArrayList<String>(); 
	ArrayList<String> arrayProjectIds = new ArrayList<String>();
	ArrayList<String> arrayStatusIds = new ArrayList<String>();
	
	EditText editSearch;
	ArrayList<String> arrayFilteredProjects = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchases_selectproject);
		listProjects = (ListView) findViewById(R.id.listProjects);
		// The launching intent must carry extras with both "projects" and "project_ids".
		arrayProjectNames = getIntent().getExtras().getStringArrayList("projects");
		arrayProjectIds = getIntent().getExtras().getStringArrayList("project_ids");
		
		
		setFullProjectList();
		
		editSearch = (EditText) findViewById(R.id.editSearch);
		editSearch.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Clearing the search restores the full list and its position-based listener.
				if(editSearch.getText().length() == 0)
				{
					setFullProjectList();
				}
				else
				{
					arrayFilteredProjects.clear();
					
					for(String arrayName : arrayProjectNames)
					{
					
						// Names shorter than the query cannot contain it, so they are skipped
						// before the case-insensitive test; e.g. the query "ab" matches "Lab Work"
						// but not "A".
						if(s.length() <= arrayName.length())
						{
							// Case-insensitive match of the search text within the name
							if(arrayName.toLowerCase().contains(s.toString().toLowerCase()))
							{
								arrayFilteredProjects.add(arrayName);
							}
						}
					}

					final ArrayAdapter<String> adapterProjects = new ArrayAdapter<String>(getApplicationContext(),
							R.layout.company_list_show, R.id.textname, arrayFilteredProjects);
					
					listProjects.setAdapter(adapterProjects);
					listProjects.setOnItemClickListener(new OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							listProjects.setFocusable(false);
							
							hideKeyboard(editSearch);
							String selectedProject = listProjects.getItemAtPosition(position).toString();
							String foundProjectID = "";
							// Find selected project ID by name
							for(int i=0; i < arrayProjectNames.size(); i++)
							{
								// Positions in the filtered list do not match the full lists, so
								// the id is found by name; when names repeat, the first match
								// wins.
								if(selectedProject.equals(arrayProjectNames.get(i)))
								{
									foundProjectID = arrayProjectIds.get(i);
									break;
								}
							}
							// An empty id means the name was not found; the list is made focusable
							// again so the user can pick another row.
							if(foundProjectID.equals(""))
							{
								AlertDialog alertDialog1 = new AlertDialog.Builder(PurchasesSelectProject.this).create();
					 			alertDialog1.setTitle("Error");
					 			alertDialog1.setMessage("Error getting project ID. Please try again later.");
					 			alertDialog1.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
					 					new DialogInterface.OnClickListener() {
				 				public void onClick(DialogInterface dialog, int which) {
				 							dialog.dismiss();
				 						}
						 			});
					 			alertDialog1.show();
					 			listProjects.setFocusable(true);
							}
							else
							{
								Intent finishIntent = new Intent();
								finishIntent.putExtra("project", selectedProject);
								finishIntent.putExtra("id", foundProjectID);
								setResult(RESULT_OK, finishIntent);
								finish();
							}
						}
					});
				}				
			}

			@Override
			public void afterTextChanged(Editable s){}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
		});
	}
	/**
	 * Binds the unfiltered names; because the adapter uses arrayProjectNames itself, a row
	 * position indexes both parallel lists directly.
	 */
	private void setFullProjectList()
	{
		final ArrayAdapter<String> adapterProjects = new ArrayAdapter<String>(this,
				R.layout.company_list_show, R.id.textname, arrayProjectNames);
		
		listProjects.setAdapter(adapterProjects);
		listProjects.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent finishIntent = new Intent();
				finishIntent.putExtra("project", arrayProjectNames.get(position));
				finishIntent.putExtra("id", arrayProjectIds.get(position));
				setResult(RESULT_OK, finishIntent);

				finish();
			}
		});
	}
	/**
	 * Hides the soft keyboard attached to the window of v.
	 */
	private void hideKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
}
