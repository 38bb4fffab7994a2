/*
 * Shows the loading image first and then fetches. App images open synchronously; web URLs open on
 * a new thread and post back to the UI thread. onCallback then hands the open stream to
 * BitmapDecodeTask, and onImageLoaded shows the result. The shared `stream` field carries the
 * stream between these steps, and the `url` field tells a finished download whether it is still
 * wanted.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.image.BitmapWrapper;
import app.image.StreamUtil;

/**
 * An image view that loads its image in the background: from an http(s) URL, or an app image by
 * file name ("photo.png" is the drawable photo). The loading image shows meanwhile, and the
 * placeholder when the image cannot be fetched. Both are app images too.
 */
public class AsyncImageView extends ImageView {
    Bitmap scaledBitmap;
    /** The size the decoded image is reduced to; -1 is the screen's. */
    int targetWidth = -1;
    int targetHeight = -1;
    BitmapWrapper bitmapWrapper;

    /**
     * It is volatile because the download thread reads it to see whether setImageUrl or cleanup
     * replaced the source while it was fetching.
     */
    private volatile String url;
    private String loadingImageUrl = "ic_himagestrip_loading.png";
    private String placeholderUrl = "ic_himagestrip_placeholder.png";
    /**
     * While false, setImageUrl only records the URL. cleanup resets it so a later URL waits for
     * buildLayout again.
     */
    private boolean built;
    /**
     * This is a hand-off slot for the opened image stream. onCallback empties it before use.
     */
    private InputStream stream;
    private BitmapDecodeTask task;

    public AsyncImageView(Context context) {
        super(context);
    }

    /** Loads the image now when the view is built, else when buildLayout runs. */
    public void setImageUrl(String url) {
        this.url = url;
        if (built) {
            load();
        }
    }

    public void setLoadingImageUrl(String url) {
        loadingImageUrl = url;
    }

    public void setPlaceholderUrl(String url) {
        placeholderUrl = url;
    }

    /** Shows the loading image (an empty bitmap when there is none) and starts loading. */
    public void buildLayout() {
        built = true;
        load();
    }

    private void load() {
        // An earlier decode is cancelled so its image cannot land over the new one. cancel(false)
        // does not interrupt a decode already running.
        if (task != null) {
            task.cancel(false);
        }
        show(loadingImageUrl);
        // The URL is copied so the thread later compares the source it started with against the
        // view's current one.
        final String source = url;
        if (source == null || !source.matches("(?i)https?://.*")) {
            int id = DrawableUtils.imageId(source);
            stream = id == 0 ? null : getResources().openRawResource(id);
            // For app images this runs at once on the calling thread, without a new thread.
            onCallback();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed open leaves the stream null, which onCallback turns into the
                // placeholder.
                InputStream in;
                try {
                    in = new URL(source).openStream();
                } catch (IOException e) {
                    in = null;
                }
                // A later image, or cleanup, replaced this one.
                if (!source.equals(url)) {
                    StreamUtil.closeQuietly(in);
                    return;
                }
                // The stream is stored before the post so the UI thread finds it when the callback
                // runs.
                stream = in;
                KonyMain.postOnUiThread(new CallbackRunnable(AsyncImageView.this));
            }
        }).start();
    }

    private void show(String image) {
        Drawable drawable = DrawableUtils.loadDrawable(image);
        // When the image cannot be loaded, an empty bitmap drawable is set instead of null.
        setImageDrawable(drawable != null ? drawable : new BitmapDrawable(getResources(), (Bitmap) null));
    }

    /** On the UI thread, once the image is open: decodes it, or shows the placeholder. */
    void onCallback() {
        InputStream in = stream;
        // The slot is cleared first, so a second callback finds null and cannot decode the same
        // stream twice.
        stream = null;
        if (in == null) {
            show(placeholderUrl);
            return;
        }
        // The task is kept so the next load or cleanup can cancel it.
        task = new BitmapDecodeTask(this);
        // The task takes its streams as an InputStream[].
        task.execute(new InputStream[]{in});
    }

    void onImageLoaded() {
        // A null bitmap shows the placeholder, the same as a failed fetch.
        if (scaledBitmap == null) {
            show(placeholderUrl);
        } else {
            setImageDrawable(new BitmapDrawable(getResources(), scaledBitmap));
        }
    }

    public void setItemMargins(int[] margins) {
        // The layout params must already be LinearLayout params, or the cast throws.
        LayoutUtils.applyMargins(margins, this, (LinearLayout.LayoutParams) getLayoutParams());
    }

    /** The image fills the item's width; its height follows the image's aspect. */
    public void scaleToWidth() {
        setAdjustViewBounds(true);
        // The view must already have layout params, or this throws.
        getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /** The image fills the item's height; its width follows the image's aspect. */
    public void scaleToHeight() {
        setAdjustViewBounds(true);
        getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public android.view.View getContainer() {
        return this;
    }

    /** Null leaves the image out of accessibility. */
    public void setAccessibilityText(String text) {
        if (text == null) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            setContentDescription(text);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /** Stops loading and frees the decoded image. */
    public void cleanup() {
        // Clearing the URL makes a download in flight see a mismatch and close its stream instead
        // of posting it.
        url = null;
        built = false;
        if (task != null) {
            task.cancel(false);
        }
        setImageDrawable(null);
        // The bitmap memory is freed only after the drawable is removed from the view, and the
        // references are then dropped so nothing draws a recycled bitmap.
        if (bitmapWrapper != null) {
            bitmapWrapper.recycle();
        }
        bitmapWrapper = null;
        scaledBitmap = null;
    }
}
