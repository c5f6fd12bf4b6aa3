/*
 * Adapts a header list and a map of child lists to an expandable list view. Each group position is
 * turned into a string key to find that group's children. The map therefore needs an entry for
 * "0", "1" and so on, one for every header index.
 */
package com.valmero.paskr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * The filing cabinet's expandable list: one group per header, and under group g the document
 * names the screens put under the key String.valueOf(g). Every child can be clicked.
 */
public class Filing_CustomExpandable extends BaseExpandableListAdapter
{
	LayoutInflater mInflater;
	List<String> listHeaders;
	HashMap<String, List<String>> hashChildren;

	public Filing_CustomExpandable(Context context, List<String> headers, HashMap<String, List<String>> children)
	{
		mInflater = LayoutInflater.from(context);
		this.listHeaders = headers;
		this.hashChildren = children;
	}

	@Override
	public int getGroupCount() {
		return listHeaders.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With two headers the map must hold "0" and "1"; a missing key makes this call throw
		// NullPointerException.
		return hashChildren.get(String.valueOf(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listHeaders.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return hashChildren.get(String.valueOf(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions and are declared unstable, so the list view cannot use them to
	 * follow rows across data changes.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflating against the parent without attaching lets the group layout's own layout
			// params apply.
			convertView = mInflater.inflate(R.layout.filing_expandable_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.filing_group_text)).setText(listHeaders.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.filing_expandable_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.filing_child_text)).setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
