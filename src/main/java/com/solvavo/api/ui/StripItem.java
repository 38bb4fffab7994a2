/*
 * Holds one strip entry: its URL, accessibility label and view. getView builds an AsyncImageView
 * inside a centred LinearLayout on first call, set up from the strip's loading image, placeholder,
 * item size, unselected background and scale mode, and returns the same container afterwards. A
 * set loaded flag, as reload leaves it, makes the next call release and rebuild the image.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class StripItem {
	private HImageStrip strip;

	AsyncImageView image;

	private LinearLayout container;
	private String label;

	String url;

	boolean loaded;

	StripItem(HImageStrip parent, String theURL, String accessibilityText) {
		strip = parent;

		image = null;
		container = null;
		loaded = false;

		this.url = theURL;

		// Null or empty text becomes null; since length is checked before trim, whitespace-only
		// text becomes an empty string.
		this.label = (accessibilityText != null && accessibilityText.length() > 0) ? accessibilityText.trim() : null;
	}

	public final View getView() {

		// rebuild the image when it has been flagged for reload
		if ((image != null) && (loaded == true)) {
			image.cleanup();
			image = null;
		}

		if (image == null) {
			image = new AsyncImageView(strip.getContext());
			image.setImageUrl(url);

			if (strip.loadingImage != null) {
				image.setLoadingImageUrl(strip.loadingImage);
			}

			if(strip.placeholderUrl != null) {
				image.setPlaceholderUrl(strip.placeholderUrl);
			}

			(image).buildLayout();

			image.setScaleType(ImageView.ScaleType.FIT_CENTER);

			container = new LinearLayout(strip.getContext());

			boolean debugLayout = false;

			if (debugLayout) {
				image.setItemMargins(new int[]{10, 10, 10, 10});
			}

			// A zero size is replaced by WRAP_CONTENT on the strip itself, so later items and
			// applyCoverflow see that value.
			if (strip.itemHeight == 0) {
				strip.itemHeight = LayoutParams.WRAP_CONTENT;
			}
			if (strip.itemWidth == 0) {
				strip.itemWidth = LayoutParams.WRAP_CONTENT;
			}

			container.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			image.setLayoutParams(new LinearLayout.LayoutParams(strip.itemWidth, strip.itemHeight));

			// spacing variables
			strip.padding = 0;
			image.setPadding(strip.padding, strip.padding, strip.padding, strip.padding);

			int verticalSpacing = 0;

			int horizontalSpacing = 0;
			image.setItemMargins(new int[]{horizontalSpacing / 2, verticalSpacing, horizontalSpacing / 2, verticalSpacing});

			((BitmapDrawable) image.getDrawable()).setAntiAlias(true);

			container.setGravity(Gravity.CENTER);

			if (strip.unselectedBackground != null) {
				container.setBackgroundDrawable(strip.unselectedBackground.toDrawable());
			}

			if (strip.scaleMode == HImageStrip.SCALE_WIDTH) {
				image.scaleToWidth();
			} else if (strip.scaleMode == HImageStrip.SCALE_HEIGHT) {
				image.scaleToHeight();
			}

			loaded = false;
			container.addView(image.getContainer());
		}

		// Runs on every call, including when the existing container is returned.
		image.setAccessibilityText(label);

		return container;
	}

	/**
	 * removeAll and removeAt call this only for items with an image, which means getView has
	 * already created the container.
	 */
	public final void cleanup() {
		container.setBackgroundDrawable(null);
	}
}
