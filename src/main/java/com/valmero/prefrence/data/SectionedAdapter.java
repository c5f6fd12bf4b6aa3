/*
 * Concatenates several adapters behind section headers in one ListView. Every position-based
 * method walks the sections in order, returning the header at local position 0, delegating local
 * positions 1..count to that adapter at index-1, and otherwise subtracting count+1 before the next
 * section. captions and sections are parallel lists, changed only on the main thread once
 * clearSection has posted.
 */
package com.valmero.prefrence.data;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Shows several adapters one after another, each under a header row with its caption. A position
 * counts headers and rows together: a section takes one position for its header, then one per row
 * of its adapter. Subclasses build the header view.
 */
public abstract class SectionedAdapter extends BaseAdapter {

	/**
	 * Rows use their own adapter's view type plus one, so 0 is left for headers alone.
	 */
	private static final int TYPE_SECTION_HEADER = 0;

	private final ArrayList<String> captions = new ArrayList<String>();
	private final ArrayList<Adapter> sections = new ArrayList<Adapter>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		sections.add(adapter);
		// Tells the list to re-read positions now that one more header and its rows exist.
		notifyDataSetChanged();
	}

	/**
	 * Punch_list calls it from a worker thread; the sections are then dropped on the main thread,
	 * where the list reads them, before anything that thread posts afterwards.
	 */
	public void clearSection() {
		Runnable clear = new Runnable() {
			public void run() {
				captions.clear();
				sections.clear();
				notifyDataSetChanged();
			}
		};
		// On the main thread the clear happens at once; from any other thread it is queued on the
		// main looper, which runs posts in order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			clear.run();
		} else {
			new Handler(Looper.getMainLooper()).post(clear);
		}
	}

	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections) {
			// Each section adds one for its header: sections of 2 and 3 rows give 3 + 4 = 7
			// positions.
			total += adapter.getCount() + 1;
		}
		return total;
	}

	/**
	 * The caption for a header, otherwise the section adapter's own item.
	 */
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			if (position == 0) {
				return captions.get(i);
			}
			// With sections of 2 and 3 rows, position 4 is past the first section (4 > 2), becomes
			// 4 - 3 = 1, and yields the second adapter's item 0.
			if (position <= adapter.getCount()) {
				return adapter.getItem(position - 1);
			}
			position -= adapter.getCount() + 1;
		}
		// Positions at or past getCount() fall through every section.
		return null;
	}

	public long getItemId(int position) {
		// Ids are just positions, so they change when a section is added or cleared.
		return position;
	}

	/**
	 * Headers are type 0; a row takes its adapter's type plus one. The sections are meant to share
	 * one kind of adapter, so the count is that of the section with the most types.
	 */
	@Override
	public int getViewTypeCount() {
		int types = 1;
		for (Adapter adapter : sections) {
			types = Math.max(types, adapter.getViewTypeCount());
		}
		// Sections with 1 and 2 types give max 2, plus the header type, so 3; row types then run
		// from 1 to 2.
		return types + 1;
	}

	@Override
	public int getItemViewType(int position) {
		for (Adapter adapter : sections) {
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position <= adapter.getCount()) {
				return adapter.getItemViewType(position - 1) + 1;
			}
			position -= adapter.getCount() + 1;
		}
		// Out-of-range positions get IGNORE_ITEM_VIEW_TYPE, so their views are not recycled.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Headers are never enabled, so not every item is.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Adapter adapter : sections) {
			if (position == 0) {
				return false;
			}
			if (position <= adapter.getCount()) {
				// Rows of an adapter that is not a ListAdapter count as enabled.
				return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position - 1);
			}
			position -= adapter.getCount() + 1;
		}
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			if (position == 0) {
				return getHeaderView(captions.get(i), i, convertView, parent);
			}
			if (position <= adapter.getCount()) {
				// Headers and rows report different view types, so the ListView only offers a
				// convertView from a row of a matching type here.
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= adapter.getCount() + 1;
		}
		return null;
	}
}
