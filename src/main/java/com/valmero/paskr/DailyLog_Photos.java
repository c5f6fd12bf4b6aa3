/*
 * Shows the project name and the date from the month, day and year extras, then binds a grid to
 * the shared photo_file_p list. The adapter reads that list live on every call. Grid position n is
 * always element n of the list, so the cell that is drawn and the path that a tap passes on come
 * from the same entry.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * Grid of the day's log photos, taken from ConstantClass.photo_file_p (filled by DailyLog_Edit's
 * load, v1 and v2); tapping a cell opens that photo in ImageZoomActivity.
 */
public class DailyLog_Photos extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_logs_photo_grid);

		Bundle extras = getIntent().getExtras();
		TextView project_name = (TextView) findViewById(R.id.project_name);
		TextView show_date = (TextView) findViewById(R.id.show_date);
		project_name.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
		// The date reads month-day-year, so month "3", day "7" and year "24" show as "3-7-24".
		// getExtras returns null if the starting intent carries no extras.
		show_date.setText(extras.getString("month") + "-" + extras.getString("day") + "-"
				+ extras.getString("year"));

		// With no photos the user only gets an OK that finishes the activity.
		if (ConstantClass.photo_file_p.size() == 0) {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setCanceledOnTouchOutside(false);
			alert.setMessage("No Photo Exists For this daily log");
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alert.show();
		}

		// The grid is still set up when the list is empty; it just has no cells behind the dialog.
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new RemoteAdapter(this));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				Intent i = new Intent(getApplicationContext(),
						ImageZoomActivity.class);
				// This is the same index the adapter used, so the tapped cell's own path is passed
				// to the zoom screen.
				i.putExtra("photoUrl", ConstantClass.photo_file_p.get(position));
				startActivity(i);
			}
		});
	}

	/**
	 * The adapter reads the shared list directly and uses the position as the item id.
	 */
	public class RemoteAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public RemoteAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return ConstantClass.photo_file_p.size();
		}

		@Override
		public Object getItem(int position) {
			return ConstantClass.photo_file_p.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Inflating with a null parent means the grid does not apply layout params from
				// the cell layout's root.
				v = inflater.inflate(R.layout.grid_photo_layout, null);
			}
			RemoteImageView imageView = (RemoteImageView) v
					.findViewById(R.id.remote_image_view);
			// Reset before every bind so a recycled cell shows the placeholder instead of the
			// previous cell's photo.
			imageView.setDefaultImage(R.drawable.dowloading_image);
			imageView.setImageUrl(ConstantClass.photo_file_p.get(position));
			return v;
		}
	}
}
