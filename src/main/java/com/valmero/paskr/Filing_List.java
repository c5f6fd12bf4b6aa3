/*
 * Lists the filing cabinet drawers named in ConstantClass.arrayDrawers and, on a tap, opens the
 * screen for that drawer with a numeric "type" extra. The drawer name read back from the adapter
 * selects both the activity and the code by exact string match, so a name with different spelling
 * or case opens nothing. Most drawers share Filing_Display. Change Orders, Contracts, Drawings,
 * Meeting Minutes, Pay Applications, Photos, Purchase Orders and Submittals each get their own
 * screen.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Filing_List extends Activity {
	
	ListView listView; 
	String response;
	ProgressDialog progressDialog;
	int type;
	
	/**
	 * Reads the drawer list once, so later changes to ConstantClass.arrayDrawers show only after
	 * the screen is recreated.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filing_list);
		
		listView = (ListView) findViewById(R.id.filing_list);
		TextView theTextView = (TextView) findViewById(R.id.project_name_text);
		theTextView.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		
		// The home button starts Home as a new activity on top of the stack.
		ImageButton homeBtn = (ImageButton) findViewById(R.id.home_btn);
	    View.OnClickListener listener2 = new View.OnClickListener() {
	      public void onClick(View view) {
	    	  Intent intent = new Intent(view.getContext(), Home.class);
	    	  startActivity(intent);
	      } 
	    };
	    homeBtn.setOnClickListener(listener2); 
		
		// Names are copied into a plain list in array order. An entry that getString rejects is
		// logged and left out, which shifts later positions.
		List<String> arrayDrawerNames = new ArrayList<String>();
		
		for (int i = 0; i < ConstantClass.arrayDrawers.length(); i++) {
			try {
				arrayDrawerNames.add(ConstantClass.arrayDrawers.getString(i));
			} catch (Exception e){
				Log.e("Filing Cabinet Drawer", e.toString());
			}
        }
		
		// Each row inflates company_list_show and puts the name into its textname view.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.company_list_show, R.id.textname, arrayDrawerNames);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {  
		    	 
		    	 // The adapter item is the drawer name itself, so the position maps back to the
		    	 // string shown.
		    	 String str = (String) listView.getItemAtPosition(position);
		    	   
		      	// Each branch sets the code the target screen reads from the "type" extra;
		      	// Filing_DisplaySubmittal, for one, posts it as the type form field along with
		      	// ver=2.
		      	if (str.equals("Addenda")){
		      		Intent intent = new Intent(view.getContext(), Filing_Display.class);
		      		intent.putExtra("type", "0");
		    	    startActivity(intent);
		      	}
		      	
		      	if (str.equals("ASIs")){
		      		Intent intent = new Intent(view.getContext(), Filing_Display.class);
		      		intent.putExtra("type", "1");
		      		startActivity(intent);
		      	}
		      	
		      	if (str.equals("Permits")){
		      		Intent intent = new Intent(view.getContext(), Filing_Display.class);
		      		intent.putExtra("type", "13");
		      		startActivity(intent);
		      	}
		      	
		      	if (str.equals("Safety Reports")){
		      		Intent intent = new Intent(view.getContext(), Filing_Display.class);
		      		intent.putExtra("type", "20");
		      		startActivity(intent);
		      	}
		      	
		      	if (str.equals("Schedules")){
		      		Intent intent = new Intent(view.getContext(), Filing_Display.class);
		      		intent.putExtra("type", "21");
		      		startActivity(intent);
		      	}
		      	
		      	if (str.equals("Specifications")){
		      		Intent intent = new Intent(view.getContext(), Filing_Display.class);
		      		intent.putExtra("type", "22");
		      		startActivity(intent);
		      	}
		      	
		      	if (str.equals("Testing Reports")){
		      		Intent intent = new Intent(view.getContext(), Filing_Display.class);
		      		intent.putExtra("type", "24");
		      		startActivity(intent);
		      	}
		      	
		      	// The drawers below use dedicated screens, though they still pass their code.
		      	if (str.equals("Change Orders")){
		      		Intent intent = new Intent(view.getContext(), Filing_DisplayChangeOrders.class);
		      		intent.putExtra("type", "3");
		      		startActivity(intent);
		      	}
		      	
		      	if (str.equals("Contracts")){
		      		Intent intent = new Intent(view.getContext(), Filing_DisplayContracts.class);
		      		intent.putExtra("type", "4");
		      		startActivity(intent);
		      	}
		      
		      	if (str.equals("Daily Logs")){
		      		Intent intent = new Intent(view.getContext(), Filing_Display.class);
		      		intent.putExtra("type", "5");
		      		startActivity(intent);
		      	}
		      	
		      	if (str.equals("Drawings")){
		      		Intent intent = new Intent(view.getContext(), Filing_DisplayDrawing.class);
		      		intent.putExtra("type", "6");
		      		startActivity(intent);
		      	}
		      	
		      	if (str.equals("Meeting Minutes")){
		      		Intent intent = new Intent(view.getContext(), Filing_DisplayMeeting.class);
		      		intent.putExtra("type", "9");
		      		startActivity(intent);
		      	}
		      	
		      	if (str.equals("Pay Applications")){
		      		Intent intent = new Intent(view.getContext(), Filing_DisplayPayApps.class);
		      		intent.putExtra("type", "12");
		      		startActivity(intent);
		      	}
		      	
		      	if (str.equals("Photos")){
		      		Intent intent = new Intent(view.getContext(), Filing_DisplayPhotos.class);
		      		intent.putExtra("type", "14");
		      		startActivity(intent);
		      	}
		      	
		      	if (str.equals("Purchase Orders")){
		      		Intent intent = new Intent(view.getContext(), Filing_DisplayPurchaseOrders.class);
		      		intent.putExtra("type", "15");
		      		startActivity(intent);
		      	}
		      	
		      	if (str.equals("RFIs")){
		      		Intent intent = new Intent(view.getContext(), Filing_Display.class);
		      		intent.putExtra("type", "18");
		      		startActivity(intent);
		      	}
		      	
		      	// Submittals is the only drawer routed to Filing_DisplaySubmittal, and its "23"
		      	// becomes that screen's passedType.
		      	if (str.equals("Submittals")){
		      		Intent intent = new Intent(view.getContext(), Filing_DisplaySubmittal.class);
		      		intent.putExtra("type", "23");
		      		startActivity(intent);
		      	}
		      	
		      	
		    } 
		});
	}

}
