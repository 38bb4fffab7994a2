/*
 * Decodes a bitmap from the first passed input stream on a background thread. Then, on the UI
 * thread, it scales the bitmap to the view's target width and height, stores it and a wrapper on
 * that view, and calls onImageLoaded. A null stream or failed decode leaves the view unchanged.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.image.BitmapWrapper;
import app.image.MediaUtil;

import java.io.IOException;
import java.io.InputStream;

final class BitmapDecodeTask extends AsyncTask
{
	private AsyncImageView target;

	BitmapDecodeTask(AsyncImageView target)
	{
		this.target = target;
	}

	protected final Object doInBackground(Object ... params)
	{
		return decodeStream((InputStream[]) params);
	}

	protected final void onPostExecute(Object bitmap)
	{
		Bitmap localBitmap = (Bitmap) bitmap;

		if (localBitmap != null)
		{
			target.scaledBitmap = MediaUtil.scaleBitmap(localBitmap, target.targetWidth, target.targetHeight);
			target.bitmapWrapper = (target.scaledBitmap != null) ? new BitmapWrapper(target.scaledBitmap) : null;
			target.onImageLoaded();
		}
	}

	private static Bitmap decodeStream(InputStream ... inputStreams)
	{
		if (inputStreams[0] == null)
			return null;
		InputStream inputStream = inputStreams[0];
		Bitmap bitmap = null;
		if (inputStream != null)
		{
			bitmap = BitmapFactory.decodeStream(inputStream);
			try
			{
				// The stream is closed once decoding returns; a close failure is ignored because
				// the bitmap is already decoded.
				inputStream.close();
			}
			catch (IOException io)
			{
				// Don't do anything;
			}
		}
		return bitmap;
	}
}
