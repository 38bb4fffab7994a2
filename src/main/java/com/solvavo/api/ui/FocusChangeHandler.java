/*
 * When the Gallery gains or loses focus, gives its selected item the selected or unselected
 * background through the strip's setItemBackground.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.Gallery;

final class FocusChangeHandler implements View.OnFocusChangeListener {
	private HImageStrip strip;

	FocusChangeHandler(HImageStrip self) {
		strip = self;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (v == null) {
			return;
		}

		final StripItem item = (StripItem) ((Gallery) v).getSelectedItem();
		strip.setItemBackground(item, hasFocus);
	}
}
