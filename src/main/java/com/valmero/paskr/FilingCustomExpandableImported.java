/*
 * Builds each child row through the parent adapter, then shows or hides the imported marker on it.
 * The flags map must have a list for every group key the parent reads. Each list must be at least
 * as long as that group's children and in the same order.
 */
package com.valmero.paskr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

/**
 * Filing_CustomExpandable that also marks imported documents: under the same key as the child
 * names, the screens keep one "1" (imported) or "0" flag per child.
 */
public class FilingCustomExpandableImported extends Filing_CustomExpandable
{
	HashMap<String, List<String>> hashImported;

	public FilingCustomExpandableImported(Context context, List<String> headers, HashMap<String, List<String>> children, HashMap<String, List<String>> imported)
	{
		super(context, headers, children);
		this.hashImported = imported;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		View row = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		// Only the exact string "1" shows the marker; any other flag hides it. A missing group key
		// throws NullPointerException.
		boolean imported = hashImported.get(String.valueOf(groupPosition)).get(childPosition).equals("1");
		// Visibility is set on every bind, so a recycled row never keeps the previous row's
		// marker.
		row.findViewById(R.id.imported_text).setVisibility(imported ? View.VISIBLE : View.GONE);
		return row;
	}
}
