/*
 * Exposes the strip's items Vector to the Gallery: count and items are read live, ids are
 * positions, and each view is the item's own container, so convertView goes unused.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class StripAdapter extends BaseAdapter {
	private HImageStrip strip;

	public StripAdapter(HImageStrip parent) {
		strip = parent;
	}

	@Override
	public final int getCount() {
		return strip.items.size();
	}

	@Override
	public final Object getItem(int index) {
		return strip.items.elementAt(index);
	}

	@Override
	public final long getItemId(int index) {
		return index;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {
		return ((StripItem) (strip.items.elementAt(index))).getView();
	}
}
