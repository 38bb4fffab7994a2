/*
 * Saves a bitmap to the device gallery on its own thread and reports the outcome through the Lua
 * callbacks. run() takes the MediaStore path on Android Q and later and the older file path before
 * that, then posts the saved path to the success callback or an error code and message to the
 * failure callback.
 */
package app.image;

import android.app.RecoverableSecurityException;
import android.graphics.Bitmap;
import android.os.Build;

final class GalleryWriteThread extends Thread
{
	private Bitmap bitmap;
	private String albumName;
	private String imageName;
	private Boolean overwrite;
	private String extension;
	private Boolean handleRecoverableException;
	private Object successCallback;
	private Object failureCallback;

	public GalleryWriteThread(KonyImage image, Bitmap bitmap, String albumName, String imageName, boolean overwrite, String extension, boolean handleRecoverableException, Object onSuccess,
			Object onError)
	{
		this.bitmap = bitmap;
		this.failureCallback = onError;
		this.successCallback = onSuccess;
		this.albumName = albumName;
		this.imageName = imageName;
		this.overwrite = overwrite;
		this.extension = extension;
		this.handleRecoverableException = handleRecoverableException;
	}

	@Override
	public final void run()
	{
		try
		{
			String writtenImagePath = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				writtenImagePath = MediaUtil.saveBitmapToMediaStore(bitmap, albumName, imageName, overwrite, extension, handleRecoverableException, successCallback, failureCallback);
			}
			else
			{
				writtenImagePath = MediaUtil.saveBitmap(bitmap, albumName, imageName, overwrite, extension);
			}
			if (writtenImagePath != null)
			{
				KonyImage.postSuccess(successCallback, writtenImagePath);
			}
			else
			{
				KonyImage.postError(failureCallback, 3, "Failed to insert/update the image");
			}

		}
		catch (SecurityException e)
		{

			// On Q and later a RecoverableSecurityException ends the thread without posting an
			// error here, since the callbacks and the handleRecoverableException flag were already
			// passed to saveBitmapToMediaStore. Other security failures post code 4, and any other
			// exception posts code 3.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException)
			{
				return;
			}

			KonyImage.postError(failureCallback, 4, e.getMessage());
		}
		catch (Exception e)
		{
			KonyImage.postError(failureCallback, 3, e.getMessage());
		}
	}
}
