/*
 * Moves selectedIndex back one unless already at 0, then selects it in the Gallery, running the
 * selection handler.
 */
package com.solvavo.api.ui;

import android.view.View;

final class PrevClickListener implements View.OnClickListener {
	private HImageStrip strip;

	PrevClickListener(HImageStrip self) {
		strip = self;
	}

	@Override
	public final void onClick(View v) {
		if (strip.selectedIndex > 0 ) {
			strip.selectedIndex--;
			strip.setSelection(strip.selectedIndex);
		}
	}
}
