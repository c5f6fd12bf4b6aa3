/*
 * Fills list rows from Employee items and writes every edit back into the same Employee objects,
 * so whoever holds the list sees the changes. Each row shows the name, an hours field, a task
 * button and a remove toggle. The task button picks from a list of maps keyed name, type and id.
 * The remove toggle switches the action between "delete" and "new" and locks the task and hours
 * while a row is removed.
 */
package com.valmero.paskr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmployeeAdapter extends ArrayAdapter<Employee> 
{

	private Context mContext;
    /**
     * Replaced in the constructor by the caller's list, which is also handed to the superclass.
     * Edits here are therefore visible to the caller.
     */
    private List<Employee> arrayEmployee = new ArrayList<Employee>();
    /**
     * Each map must hold "name", "type" and "id"; a type of "job" sets the job-type id, and any
     * other type sets the division id.
     */
    private ArrayList<HashMap<String, String>> mapTasks = new ArrayList<HashMap<String,String>>();
  
    public EmployeeAdapter(Context context, ArrayList<Employee> list, ArrayList<HashMap<String, String>> map) 
    {
        super(context, 0, list);
        mContext = context;
        arrayEmployee = list;
        mapTasks = map;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) 
    {
        View listItem = view;
        // Recycled rows are reused, so every listener below is attached again and captures this
        // call's position.
        if(listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.list_item_employee,parent,false);

        // Rows alternate shades: position 0 gets gray94, position 1 gray96, position 2 gray94
        // again.
        if(position % 2 == 0){
        	listItem.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray94));
        }else{
        	listItem.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray96));
        }
        final Employee currentItem = arrayEmployee.get(position);

        TextView textEmployee = (TextView) listItem.findViewById(R.id.textEmployee);
        textEmployee.setText(currentItem.getName());

        final EditText editHours = (EditText) listItem.findViewById(R.id.editHours);
        editHours.setText(currentItem.getHours());
        
        // Hours are stored only when the field loses focus; typed text is not saved until then.
        editHours.setOnFocusChangeListener(new View.OnFocusChangeListener() 
	    {	
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) 
			{
				EditText view = (EditText) arg0;
				if(!hasFocus) 
				{
					Employee e = arrayEmployee.get(position);
					e.setHours(view.getText().toString());
					arrayEmployee.set(position, e);
				}
			}
	    });
	        
        final Button buttonTask = (Button)listItem.findViewById(R.id.buttonTask);
        buttonTask.setText(currentItem.getTask());
        buttonTask.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Hides the soft keyboard before the task dialog opens.
				v.clearFocus();
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Select Task");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_singlechoice);

                // Dialog rows are added in mapTasks order, so which in the click handler indexes
                // straight back into mapTasks.
                for(int i=0; i< mapTasks.size(); i++)
        		{
                	HashMap<String, String> hMap = mapTasks.get(i);
        			arrayAdapter.add(hMap.get("name"));
        		}

                builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
        		{
        			public void onClick(DialogInterface dialog, int which) 
        			{
        				dialog.dismiss();
        			}
        		});

                builder.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() 
        		{
        			public void onClick(DialogInterface dialog, int which) 
        			{
        				HashMap<String, String> hMap = mapTasks.get(which);
        				buttonTask.setText(hMap.get("name"));
        				Employee e = arrayEmployee.get(position);
        				e.setTask(hMap.get("name"));
        				// Example: picking {name "Framing", type "job", id "12"} sets divisionID
        				// "0" and jobTypeID "12". Any other type with id "12" sets divisionID "12"
        				// and jobTypeID "0".
        				if(hMap.get("type").equals("job"))
        				{
        					e.setDivisionID(String.valueOf(0));
        					e.setJobTypeID(hMap.get("id"));
        				}
        				else
        				{
        					e.setDivisionID(hMap.get("id"));
        					e.setJobTypeID(String.valueOf(0));
        				}
        				arrayEmployee.set(position, e);
        			}
        		});
                builder.show();
			}
		});
        
        final Button buttonRemove = (Button)listItem.findViewById(R.id.button_remove);
        // A removed row shows "Removed" in gray and ignores task taps and hours input. The other
        // branch re-enables focus in touch mode, because making a view unfocusable also turns that
        // off.
        if(currentItem.getActionType().equals("delete")){
        	buttonRemove.setText("Removed");
        	buttonRemove.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray60));
        	buttonTask.setClickable(false);
        	editHours.setFocusable(false);
        }
        else{
        	buttonRemove.setText("Remove");
        	buttonRemove.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_blue));
        	buttonTask.setClickable(true);
        	editHours.setFocusableInTouchMode(true);
        	editHours.setFocusable(true);
        }
        
        buttonRemove.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Employee e = arrayEmployee.get(position);
				
				// The toggle reads the flag on the element bound to this row, updates it in place,
				// and restyles the row directly without rebinding it.
				if(currentItem.getActionType().equals("delete")){
					e.setActionType("new");
					arrayEmployee.set(position, e);
					buttonRemove.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_blue));
					buttonRemove.setText("Remove");
					buttonTask.setClickable(true);
					editHours.setFocusableInTouchMode(true);
					editHours.setFocusable(true);
				}
				else{
					e.setActionType("delete");
					arrayEmployee.set(position, e);
					buttonRemove.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray60));
					buttonRemove.setText("Removed");
					buttonTask.setClickable(false);
					editHours.setFocusable(false);
				}
				
				
			}
		});
                	    
        return listItem;
    }
	
}
