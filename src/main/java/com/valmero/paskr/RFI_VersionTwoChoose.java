/*
 * Shows a tap-to-choose list of cost codes taken from ConstantClass.arrayRfiCostCodes and returns
 * the chosen entry's division id and display text to the caller. onCreate reads the "type" extra
 * and fills two parallel lists only when it is "cost". show_data then sizes the row count and
 * flags and binds the adapter. A tap on a row's checkbox sets the result and finishes the
 * activity.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class RFI_VersionTwoChoose extends Activity{


	ListView listView;
	private int count;
	
	protected static String Get_User_Id;
	String daily_day,daily_month,daily_year,daily_bidid;
	String response;
	String status, message, code,type;
	
	int inloop=0;
	int changeMethod=0;
	int SCREEN_WIDTH;
	
	/**
	 * Parallel lists: index n of each holds the display text and division id of the same cost code
	 * entry.
	 */
	ArrayList<String> arrayItems=new ArrayList<String>();
	ArrayList<String> arrayDivisionID=new ArrayList<String>();
	
	ProgressDialog progressDialog;
	private boolean[] thumbnailsselection;
	
	Button btnLoadMore;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfi_specification);
		

		
		// The intent must carry a "type" extra; getStringExtra returns null when it is absent, and
		// the equals call below would then throw.
		type=getIntent().getStringExtra("type");
		
		// Only "cost" fills the lists and sets the title; any other value leaves both lists empty
		// and the list shows no rows.
		if(type.equals("cost"))
		{
			TextView tv=(TextView)findViewById(R.id.project_main);
			tv.setText("Cost Codes");
			for(int i=0;i<ConstantClass.arrayRfiCostCodes.length();i++)
			{
				try 
				{
					// Both keys are read before either list grows, so arrayItems and arrayDivisionID
					// keep the same indexes. A failing entry is logged and the loop moves on.
					JSONObject obj =ConstantClass.arrayRfiCostCodes.getJSONObject(i);
					String displayText = obj.getString("display_text");
					String divisionId = obj.getString("division_id");
					arrayItems.add(displayText);
					arrayDivisionID.add(divisionId);
				} 
				catch (Exception e) 
				{
					Log.e("Cost Code Error",e.toString());
				}
				
			}
		}
		
		listView=(ListView)findViewById(R.id.list);
		
		// Runs after the lists are filled so that count matches their size.
		show_data();
	}

	
	public void show_data(){

		count=arrayItems.size();

		System.out.println("specification_name+++++"+count);

		// The flags are never set to true, so each row's checkbox is drawn unchecked.
		thumbnailsselection = new boolean[count];
		listView.removeAllViewsInLayout();
		listView.setAdapter(new ImageAdapter(this)); 
	
	}





	class ViewHolder {
		public CheckBox check1;
		public TextView textname,textcompany;

		int id;

	}
	/**
	 * The row count comes from count set in show_data, and rows read arrayItems by position.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View gridView;
			if (convertView == null) {

				holder = new ViewHolder();
				gridView=inflater.inflate(R.layout.list_rfi_drawing, null);
				holder.textname=(TextView)gridView.findViewById(R.id.textname);
				holder.textcompany=(TextView)gridView.findViewById(R.id.textcompany);
				holder.check1=(CheckBox)gridView.findViewById(R.id.check1);


				gridView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				gridView = convertView;
			}

			// The views take the row position as their id so the click listener can look up the
			// tapped entry in both lists.
			holder.textname.setId(position);
			holder.textcompany.setId(position);
			holder.check1.setId(position);

			holder.textname.setText(arrayItems.get(position));

			
			holder.check1.setOnClickListener(new View.OnClickListener() {

				

				public void onClick(View v) {
					// Return the chosen division id and its display text
					int id = ((CheckBox)v).getId();
					Intent intent = new Intent();
					// The caller reads the division id under "cost" and the text under "display".
					intent.putExtra("cost",  arrayDivisionID.get(id));
					intent.putExtra("display",  arrayItems.get(id));
					System.out.println("Returning VersionTwoChoose divisionID....."+ arrayDivisionID.get(id));
					setResult(RESULT_OK,intent);
					finish();

				}
			});
			holder.id = position;

			holder.check1.setChecked(thumbnailsselection[position]);

			return gridView;
		}

	}

	


	
}
