/*
 * Reacts to Gallery selection changes, including those the arrow buttons cause: records the
 * selected view and index, tells the state listener when a wrapping end is reached, and refreshes
 * arrows. Backgrounds are not moved here.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

import com.solvavo.android.KonyMain;

final class ItemSelectedHandler implements AdapterView.OnItemSelectedListener {
	private HImageStrip strip;

	ItemSelectedHandler(HImageStrip self) {
		strip = self;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if (strip.suppressSelect) {
			strip.suppressSelect = false;
			return;
		}

		strip.selectedView = view;
		strip.selectedIndex = position;

		if (strip.stateListener != null) {
			// With both flags set and a single item, position 0 is also the last, so only
			// onEdgeReached(false) fires.
			if (strip.wrapAtEnd && position == strip.items.size() - 1) {
				strip.stateListener.onEdgeReached(false);
			} else if (strip.wrapAtStart && position == 0) {
				strip.stateListener.onEdgeReached(true);
			}
		}

		if (strip.navEnabled && KonyMain.mSDKVersion > 3) {
			strip.updateNavButtons();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		strip.selectedView = null;
	}
}
