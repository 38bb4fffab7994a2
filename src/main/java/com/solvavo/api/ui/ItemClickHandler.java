/*
 * On a tapped item, moves the selected background and index to it through updateSelection, then
 * passes the tapped view to the strip's click listener.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickHandler implements AdapterView.OnItemClickListener {
	private HImageStrip strip;

	ItemClickHandler(HImageStrip self) {
		strip = self;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		strip.updateSelection(position);

		if (strip.clickListener != null) {
			strip.clickListener.onClick(view);
		}
	}
}
