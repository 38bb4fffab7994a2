/*
 * Advances selectedIndex by one unless at the last item and selects it in the Gallery, which runs
 * the selection handler.
 */
package com.solvavo.api.ui;

import android.view.View;

final class NextClickListener implements View.OnClickListener {
	private HImageStrip strip;

	NextClickListener(HImageStrip self) {
		strip = self;
	}

	@Override
	public final void onClick(View v) {
		if (strip.selectedIndex < strip.items.size() - 1) {
			strip.selectedIndex++;
			strip.setSelection(strip.selectedIndex);
		}
	}
}
