/*
 * Shows, for each row, an icon string and a text string taken from two parallel arrays, and reuses
 * rows through a ViewHolder kept in the view's tag.
 */
package com.valmero.paskr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ArrayAdapterIconText extends ArrayAdapter<String> 
{
	String[] arrayIcons;
	String[] arrayText;
	LayoutInflater mInflater;
	
	public ArrayAdapterIconText(Context context, String[] icons, String[] text)
	{
		// Passing icons to the superclass makes the row count icons.length, so text must be at
		// least that long.
		super(context, R.layout.alert_fontawesome_text, icons);
		this.arrayIcons = icons;
		this.arrayText = text;
		mInflater = LayoutInflater.from(context);
	}
	
	static class ViewHolder
	{
		TextView tv1;
		TextView tv2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder vh;
		
		// New rows are inflated once and their two TextViews cached in the tag; recycled rows
		// reuse them.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.alert_fontawesome_text, parent, false);
			vh = new ViewHolder();
			vh.tv1 = (TextView) convertView.findViewById(R.id.contactIconItem);
			vh.tv2 = (TextView) convertView.findViewById(R.id.contactOptionItem);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv1.setText(arrayIcons[position]);
		vh.tv2.setText(arrayText[position]);
		return convertView;
	}
	

}
