/*
 * Wraps an image for the scripting VM and keeps its pixels in an ImageSource that holds a Bitmap,
 * encoded bytes or a readable stream. Most constructors call initialize() to confirm the source
 * decodes. decodeBitmap() is the single reader and refreshes the cached width, height and
 * mimeType. crop, scale, compress and rotate replace source with a new ImageSource rather than
 * editing it. Static helpers split images into tiles, post results to Lua callbacks through the
 * main handler, and read or write the media gallery.
 */
package app.image;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public final class KonyImage extends KonyJSObject
{
	/**
	 * Set by the last decode; stays null for a Bitmap source, which toRawBytes treats as an
	 * unknown format.
	 */
	private String mimeType;
	/**
	 * A value of -1 means unknown; getWidth() and getHeight() then decode the bounds on demand.
	 */
	private int width = -1;
	private int height = -1;
	private ImageSource source;

	public KonyImage(Bitmap image, long objectId)
	{
		super();
		source = new ImageSource(image, 0L);
		// handle is the inherited object id. This constructor still runs initialize(), so a Bitmap
		// source must report its own size.
		handle = objectId;
		initialize();
	}

	/**
	 * Unlike the other constructors, this one skips initialize(), so width and height stay -1
	 * until they are first asked for. A widget in the backup state is refused with error 1001.
	 */
	public KonyImage(LuaWidget widget, long objectId)
	{
		if (widget.getWidgetState() == LuaWidget.KONY_WIDGET_BACKUP)
		{
			throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
		}
		View view = widget.getWidget();
		// The drawing cache is switched on only long enough to build the bitmap from it.
		view.setDrawingCacheEnabled(true);
		Bitmap image = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		source = new ImageSource(image, 0L);
		handle = objectId;
	}

	public KonyImage(String image, long objectId)
	{
		Uri source;
		// App type 3 resolves the name through AppImageFiles. Otherwise the name is looked up as a
		// drawable of this package with everything from the first dot removed, so "logo.png" and
		// "logo.v2.png" both look up "logo". getIdentifier returns 0 when no drawable matches.
		if (KonyMain.getAppType() == 3) 
		{
			source = com.solvavo.android.AppImageFiles.getUri(image);
		}
		else
		{
			Context ctx = KonyMain.getAppContext();
			int dot = image.indexOf('.');
			String imageName = dot == -1 ? image : image.substring(0, dot);
			int drawableId = ctx.getResources().getIdentifier(imageName, "drawable", ctx.getPackageName());
			source = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/" + drawableId);
		}
		this.source = new ImageSource(source, 0L);
		handle = objectId;
		initialize();
	}

	public KonyImage(KonyImage other, long objectId)
	{
		// The same ImageSource object is shared with the other image, not copied.
		this.source = other.source;
		handle = objectId;
		initialize();
	}

	public KonyImage(ImageSource source, long objectId)
	{
		this.source = source;
		handle = objectId;
		initialize();
	}

	/**
	 * A stream source is decoded in full once and replaced by a Bitmap source, so later reads use
	 * the bitmap instead of the stream. Byte and bitmap sources are only checked for bounds, and a
	 * failed decode throws LuaError 1000.
	 */
	private void initialize()
	{
		boolean success = source != null;
		if (source.getContentType() == ImageSource.CONTENT_STREAM)
		{
			Bitmap image = decodeBitmap(false);
			if (image == null)
			{
				success = false;
			}
			else
			{
				source = new ImageSource(image, 0L);
			}
		}
		else
		{
			decodeBitmap(true);
			if (width == -1 || height == -1)
			{
				success = false;
			}
		}
		if (!success)
		{
			throw new LuaError(1000, "Error", "Unable to create image from given raw bytes");
		}
	}

	/**
	 * Re-encodes before wrapping when the wanted format differs from the held one: 0 asks for PNG,
	 * 1 for JPEG, and -1 keeps what is held. A JPEG byte source asked for 0 is recompressed as
	 * PNG, while one asked for 1 is returned unchanged. A Bitmap source has no mime type, so any
	 * format other than -1 encodes it.
	 */
	public final ImageSource toRawBytes(int imageFormat)
	{
		decodeBitmap(true);
		Object rawBytes = null;
		if (imageFormat != -1 && mimeType == null)
		{
			// Quality 1 becomes 100 in compress().
			compress(imageFormat, 1);
		}
		else if (imageFormat == 1 && (!mimeType.equalsIgnoreCase("image/jpeg") && !mimeType.equalsIgnoreCase("image/jpg")))
		{
			compress(imageFormat, 1);
		}
		else if (imageFormat == 0 && !mimeType.equalsIgnoreCase("image/png"))
		{
			compress(imageFormat, 1);
		}
		// After compress() this is a byte[]. For a Bitmap source left untouched it is the Bitmap
		// itself.
		rawBytes = source.getData();
		ImageSource image = (ImageSource) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { rawBytes });
		return image;
	}

	/**
	 * Returns null when the source cannot be decoded. For a Bitmap source it returns the object
	 * held by the source rather than a fresh decode.
	 */
	public final Bitmap getBitmap()
	{
		Bitmap image = decodeBitmap(false);
		if (image != null)
		{
			return image;
		}
		return null;
	}

	public final int getWidth()
	{
		if (width == -1)
		{
			decodeBitmap(true);
		}
		return width;
	}

	public final int getHeight()
	{
		if (height == -1)
		{
			decodeBitmap(true);
		}
		return height;
	}

	/**
	 * When boundsOnly is true, only bounds and mime type are read and null is returned. When false,
	 * the pixels are decoded. The cached width, height and mimeType are overwritten on every call,
	 * so a failed decode resets them to -1, -1 and null.
	 */
	private Bitmap decodeBitmap(boolean boundsOnly)
	{
		int height = -1;
		int width = -1;
		Bitmap image = null;
		String mimeType = null;
		if (source != null)
		{
			int sourceType = source.getContentType();
			if (sourceType == ImageSource.CONTENT_BITMAP)
			{
				// boundsOnly does not apply here, because the held bitmap is returned and its size
				// is read directly.
				image = (Bitmap) source.getData();
				width = image.getWidth();
				height = image.getHeight();
			}
			else if (sourceType == ImageSource.CONTENT_BYTES)
			{
				byte[] data = (byte[]) source.getData();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = boundsOnly;
				image = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				// With inJustDecodeBounds set, the decode returns null but still fills outWidth,
				// outHeight and outMimeType.
				width = opts.outWidth;
				height = opts.outHeight;
				mimeType = opts.outMimeType;
			}
			else
			{
				// Any content type other than bitmap or bytes is read as a stream, which is closed
				// in finally. An IOException leaves the size at -1.
				InputStream is = null;
				try
				{
					is = source.getInputStream();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = boundsOnly;
					image = BitmapFactory.decodeStream(is, null, opts);
					width = opts.outWidth;
					height = opts.outHeight;
					mimeType = opts.outMimeType;
				}
				catch (IOException e)
				{
				}
				finally
				{
					StreamUtil.closeQuietly(is);
				}
			}
		}
		this.width = width;
		this.height = height;
		this.mimeType = mimeType;
		return image;
	}

	/**
	 * Splits the image into equal tiles in column-major order: every row of column 0, then column
	 * 1, and so on. Tile size uses integer division, so leftover edge pixels are left out. A 100
	 * by 50 image in 3 columns and 2 rows gives 33 by 25 tiles at x 0, 33 and 66, and pixel column
	 * 99 falls in no tile.
	 */
	public static KonyImage[] cropInTiles(KonyImage image, int numberOfColumn, int numberOfRows)
	{
		if (numberOfColumn <= 0)
		{
			numberOfColumn = 1;
		}
		if (numberOfRows <= 0)
		{
			numberOfRows = 1;
		}
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int columnSize = imageWidth / numberOfColumn;
		int rowHeight = imageHeight / numberOfRows;
		Rect[] rects = new Rect[numberOfColumn * numberOfRows];
		Rect rect;
		int numIndex = 0;
		int i = 0;
		for (; i < numberOfColumn; i++)
		{
			int j = 0;
			for (; j < numberOfRows; j++)
			{
				rect = new Rect();
				rect.left = i * columnSize;
				rect.top = j * rowHeight;
				// right and bottom hold the tile width and height, not edges, which is how
				// decodeRegions reads every Rect.
				rect.right = columnSize;
				rect.bottom = rowHeight;
				rects[numIndex++] = rect;
			}
		}
		return cropRects(image, rects);
	}

	/**
	 * Returns null when image is null or rects is empty. Otherwise each cropped bitmap is wrapped
	 * first as RawBytes and then as an Image through the VM, in the order of rects.
	 */
	public static KonyImage[] cropRects(KonyImage image, Rect[] rects)
	{
		KonyImage[] images = null;
		if(image!=null && rects.length!=0)
		{
				ImageSource source = image.source;
				Bitmap[] bitmaps = decodeRegions(source, rects);
				images = new KonyImage[bitmaps.length];
				ImageSource imgSource;
				for (int i = 0; i < bitmaps.length; i++)
				{
					imgSource = (ImageSource) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]
					{ bitmaps[i] });
					images[i] = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", new Object[]
					{ imgSource });
				}
			
		}
				return images;
	}

	/**
	 * A Bitmap source is cut in memory, while bytes and streams go through one BitmapRegionDecoder
	 * for all rects. Every rect must give a bitmap or LuaError 1000 is thrown. The decoder is
	 * recycled after the last region or when a region comes back null.
	 */
	private static Bitmap[] decodeRegions(ImageSource source, Rect[] rects)
	{
		int sourceType = source.getContentType();
		Bitmap image = null;
		BitmapRegionDecoder decoder = null;
		if (sourceType == ImageSource.CONTENT_BITMAP)
		{
			image = (Bitmap) source.getData();
		}
		else if (sourceType == ImageSource.CONTENT_BYTES)
		{
			byte[] bytes = (byte[]) source.getData();
			try
			{
				decoder = BitmapRegionDecoder.newInstance(bytes, 0, bytes.length, true);
			}
			catch (IOException e)
			{
				throw new LuaError(1000, "Error", "Failed to crop iamge");
			}
		}
		else
		{
			InputStream is = null;
			try
			{
				try
				{
					is = source.getInputStream();
					decoder = BitmapRegionDecoder.newInstance(is, true);
				}
				catch (IOException e)
				{
					throw new LuaError(1000, "Error", "Failed to crop iamge");
				}
			}
			finally
			{
				// The stream is closed as soon as the decoder exists, before any region is
				// decoded.
				StreamUtil.closeQuietly(is);
			}

		}
		Bitmap[] bitmaps;
		if (image != null || decoder != null)
		{
			Rect rect;
			Bitmap bitmap;
			bitmaps = new Bitmap[rects.length];
			for (int i = 0; i < rects.length; i++)
			{
				rect = rects[i];
				bitmap = null;
				if (image != null)
				{
					bitmap = Bitmap.createBitmap(image, rect.left, rect.top, rect.right, rect.bottom);
				}
				else if (decoder != null)
				{
					// Converts the width and height convention into absolute edges: {10, 20, 30,
					// 40} decodes the region from (10, 20) to (40, 60).
					bitmap = decoder.decodeRegion(new Rect(rect.left, rect.top, rect.left + rect.right, rect.top + rect.bottom), null);
				}
				if (bitmap != null)
				{
					bitmaps[i] = bitmap;
				}
				else
				{
					if (decoder != null)
					{
						decoder.recycle();
					}
					throw new LuaError(1000, "Error", "Failed to crop iamge");
				}
			}
			if (decoder != null)
			{
				decoder.recycle();
			}
		}
		else
		{
			throw new LuaError(1000, "Error", "Failed to crop iamge");
		}
		return bitmaps;
	}

	public final void crop(int leftOffset, int topOffset, int width, int height)
	{
		// The Rect takes width and height in place of right and bottom, matching decodeRegions.
		Bitmap[] cropped = decodeRegions(source, new Rect[]
		{ new Rect(leftOffset, topOffset, width, height) });
		Bitmap image = cropped[0];
		if (image != null)
		{
			source = new ImageSource(image, 0L);
			this.width = image.getWidth();
			this.height = image.getHeight();
		}
		else
		{
			throw new LuaError(1000, "Error", "Failed to crop image");
		}
	}

	/**
	 * Scales both axes by ratio with filtering, so 0.5 turns 200 by 100 into 100 by 50. The result
	 * then passes through MediaUtil.rotateBitmap with the pre-scale source data and becomes the
	 * new Bitmap source.
	 */
	public final void scale(float ratio)
	{
		Bitmap oldBitmap = decodeBitmap(false);
		Bitmap newBitmap;
		if (oldBitmap != null)
		{
			Matrix matrix = new Matrix();
			matrix.setScale(ratio, ratio);
			newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
		}
		else
		{
			throw new LuaError(1000, "Error", "Failed to scale image. Unable to decode source bitmap");
		}
		if (newBitmap != null)
		{
			Bitmap rotated = MediaUtil.rotateBitmap(source.getData(), newBitmap);
			source = new ImageSource(rotated, 0L);
			width = rotated.getWidth();
			height = rotated.getHeight();
		}
		else
		{
			throw new LuaError(1000, "Error", "Failed to scale image.");
		}
	}

	/**
	 * Encodes as PNG when imageFormat is 0 and as JPEG for any other value, and replaces source
	 * with the bytes. quality is clamped to 0..1 and truncated to a whole percentage, so 0.755
	 * gives 75 and 1.5 gives 100; PNG ignores it.
	 */
	public final void compress(int imageFormat, float quality)
	{
		Bitmap oldBitmap = decodeBitmap(false);
		if (oldBitmap != null)
		{
			byte[] data = null;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			Bitmap.CompressFormat formatName = Bitmap.CompressFormat.JPEG;
			
			if(quality>1)
				quality = 1;
			else if(quality<0)
				quality = 0;
			
			
			if (imageFormat == 0)
			{
				formatName = Bitmap.CompressFormat.PNG;
			}
			if (oldBitmap != null)
			{
				oldBitmap = MediaUtil.rotateBitmap(source.getData(), oldBitmap);
			}
			if (oldBitmap.compress(formatName, (int) (quality * 100), outStream))
			{
				data = outStream.toByteArray();
				source = new ImageSource(data, 0L);
			}
			else
			{
				throw new LuaError(1000, "Error", "Failed to compress image.");
			}

			// The size is reset to unknown so the next getWidth() or getHeight() reads it from the
			// new bytes.
			width = -1;
			height = -1;
		}
		else
		{
			throw new LuaError(1000, "Error", "Failed to compress image. Unable to decode source bitmap");
		}
	}

	/**
	 * args[1] holds the angle in degrees and must convert to a Double, and args[0] is not read. A
	 * quarter turn swaps the sides, so -90 on a 100 by 50 image gives 50 by 100.
	 */
	public final void rotate(Object[] args)
	{
		float rotation = 0;
		if (args.length > 1)
		{
			Object obj = null;
			if (args[1] != null && (args[1] != LuaNil.nil))
			{
				obj = StreamUtil.valueOfType(args[1], 1);
				if (obj != null)
				{
					rotation = ((Double) obj).floatValue();
				}
			}
			if(obj==null)
				throw new LuaError(101, "Error", "Invalid angle type  passed to rotate,Expected:Type-Double");
			// Angles of 0 and ±360 leave the image untouched. If a decode or createBitmap throws,
			// including OutOfMemoryError, source and size stay as they were and LuaError 1000 is
			// thrown.
			if (Math.abs(rotation) != 0 && Math.abs(rotation) != 360)
			{
				try
				{
					Bitmap oldBitmap = decodeBitmap(false);
					if (oldBitmap != null)
					{
						Matrix matrix = new Matrix();
						matrix.setRotate(rotation);
						Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);
						// createBitmap may return the same bitmap, and in that case source and
						// size are left as they are.
						if (newBitmap != null && newBitmap != oldBitmap)
						{
							source = new ImageSource(newBitmap, 0L);
							width = newBitmap.getWidth();
							height = newBitmap.getHeight();
						}
					}
				}
				catch (OutOfMemoryError e)
				{
					throw new LuaError(1000, "Error", "Failed to rotate image.");
				}
				catch (Exception e)
				{
					throw new LuaError(1000, "Error", "Failed to rotate image.");
				}
			}
		}
		else
		{
			throw new LuaError(100, "Error", "Invalid no of parameters passed to rotate()");
		}
	}

	/**
	 * Sends the main handler a Message with what set to 1 and the callback as obj, with the code
	 * under key0 and the text under key1. A callback equal to LuaNil.nil posts nothing.
	 */
	public static void postError(Object callBack, int eCode, String eMessage)
	{
		if (callBack != LuaNil.nil)
		{
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callBack;

			// call the Lua error callback.
			Bundle b = new Bundle(2);
			b.putSerializable("key0", eCode);
			b.putSerializable("key1", eMessage);

			msg.setData(b);
			KonyMain.getActivityContext();
			KonyMain.getHandler().sendMessage(msg);
		}

	}

	/**
	 * Uses the same message shape as postError, with only the saved path under key0.
	 */
	public static void postSuccess(Object callBack, String uri)
	{
		if (callBack != LuaNil.nil)
		{
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callBack;

			// call the Lua success callback.
			Bundle b = new Bundle(1);
			b.putSerializable("key0", uri);
			msg.setData(b);

			KonyMain.getActivityContext();
			KonyMain.getHandler().sendMessage(msg);
		}

	}

	/**
	 * Calls an API that is present only from Android Q; writeToGallery and findInGallery check the
	 * SDK level before calling it.
	 */
	@SuppressLint("NewApi")
	public static boolean hasPrimaryExternalVolume()
	{
		Set<String> volumeNames = MediaStore.getExternalVolumeNames(KonyMain.getAppContext());
		if (volumeNames.contains(MediaStore.VOLUME_EXTERNAL_PRIMARY))
		{
			return true;
		}
		return false;
	}

	/**
	 * Validates the options table first: a missing key keeps its default, and a key of the wrong
	 * type throws LuaError 100. Then it checks the bitmap, permission, free space and mount state,
	 * reporting through onFailure with code 3, 50001 or 2. If all pass, the save goes to a
	 * GalleryWriteThread.
	 */
	public final void writeToGallery(Object params)
	{
		String albumName = null;
		String imageName = null;
		String extension = null;
		boolean overWrite = false;
		boolean handleRecoverableException = false;
		Object onSuccess = null;
		Object obj = null;
		Object onFailure = null;
		if (params != null && params instanceof LuaTable)
		{
			LuaTable outJson = (LuaTable) params;
			Object obj1 = outJson.getTable("albumName");
			if (obj1 != LuaNil.nil)
			{
				if (obj1 instanceof String)
				{
					albumName = (String) obj1;
				}
				else
				{
					throw new LuaError(100, "Error", "Invalid albumName passed to writeToMediaGallery()");
				}
			}

			obj = outJson.getTable("imageName");
			if (obj != LuaNil.nil)
			{
				if (obj instanceof String)
				{
					imageName = (String) obj;
				}
				else
				{
					throw new LuaError(100, "Error", "Invalid imageName  passed to writeToMediaGallery()");
				}
			}

			obj = outJson.getTable("overwrite");
			if (obj != LuaNil.nil)
			{
				obj1 = StreamUtil.toBoolean(obj);
				if (obj1 != null)
				{
					overWrite = (Boolean) obj1;
				}
				else
				{
					throw new LuaError(100, "Error", "Invalid overwrite type passed to writeToMediaGallery()");
				}
			}

			obj = outJson.getTable("extensionType");
			if (obj != LuaNil.nil)
			{

				obj1 = StreamUtil.valueOfType(obj, 1);
				int fileType;
				if (obj1 != null)
				{
					fileType = ((Double) obj1).intValue();
				}
				else
				{
					throw new LuaError(100, "Error", "Invalid extension  passed to writeToMediaGallery()");
				}

				if (fileType == 0)
				{
					extension = "png";
				}
				else if (fileType == 1)
				{
					extension = "jpg";
				}
				else
				{
					throw new LuaError(100, "Error", "Invalid extensionType  passed to writeToMediaGallery()");
				}
			}

			// handleRecoverableException is read only when overwrite is true, and a value that is
			// not a boolean is ignored rather than rejected.
			if (overWrite)
			{
				obj = outJson.getTable("handleRecoverableException");
				if (obj != LuaNil.nil)
				{
					obj = StreamUtil.toBoolean(obj);
					if (obj != null)
					{
						handleRecoverableException = (Boolean) obj;
					}
				}
			}

			onSuccess = outJson.getTable("onSuccess");
			if (onSuccess != LuaNil.nil && !(onSuccess instanceof Function))
			{
				throw new LuaError(100, "Error", "Invalid onSuccess callback  passed to writeToMediaGallery()");
			}

			onFailure = outJson.getTable("onFailure");
			if (onFailure != LuaNil.nil && !(onFailure instanceof Function))
			{
				throw new LuaError(100, "Error", "Invalid onFailure callback  passed to writeToMediaGallery()");
			}

		}

		// Decodes the full pixels on the calling thread, so the writer thread receives a ready
		// bitmap.
		Bitmap bitmap = decodeBitmap(false);
		if (bitmap == null)
		{
			postError(onFailure, 3, "INVALID IMAGE OBJECT");
			return;
		}
		int permission = 1536;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			permission = 512;
		}
		int status = 0;
		try
		{
			status = RuntimePermissions.checkPermissionOrThrow(permission, "denied");
		}
		catch (Exception e)
		{
			postError(onFailure, 50001, "Insufficient permissions");
			return;
		}
		// Only status 50002 continues; any other status ends the call without a callback.
		if (status == 50002)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !hasPrimaryExternalVolume())
			{
				postError(onFailure, 3, "External primary volume not available");
				return;
			}

			String externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
			File f = new File(externalDir);
			long availableSize = f.getUsableSpace();
			int imageSize = bitmap.getByteCount();
			// Requires more than twice the bitmap's in-memory size: a 1000 by 1000 ARGB_8888
			// bitmap counts 4,000,000 bytes, so over 8,000,000 must be usable. A reported 0 fails.
			boolean availableSpace = ((availableSize != 0) && (availableSize > (2 * imageSize))) ? true : false;
			if (availableSpace)
			{
				String mediaState = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(mediaState))
				{
					GalleryWriteThread galleryThread = new GalleryWriteThread(this, bitmap, albumName, imageName, overWrite, extension, handleRecoverableException,
							onSuccess, onFailure);
					galleryThread.start();
				}
				else
				{
					postError(onFailure, 3, "EXTERNAL STORAGE IS NOT WRITABLE");
				}
			}
			else
			{
				postError(onFailure, 2, "Insufficient external storage memory");
			}
		}
	}

	/**
	 * Requires imageName as a string and accepts an optional albumName. Returns a RawBytes object
	 * wrapping the found Uri, or null when nothing matches, the primary external volume is absent
	 * on Q and later, or the status is not 50002. An exception from the permission check
	 * propagates to the caller.
	 */
	public static Object findInGallery(Object params)
	{
		Object obj1;
		String imageName = null;
		String albumName = null;
		LuaTable outJson = (LuaTable) params;
		Object obj = outJson.getTable("imageName");
		if (obj != LuaNil.nil && ((obj instanceof String)))
		{
			imageName = (String) obj;
		}
		else
		{
			throw new LuaError(100, "Error", "ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
		}

		obj = outJson.getTable("albumName");
		if (obj != LuaNil.nil)
		{
			if (obj instanceof String)
			{
				albumName = (String) obj;
			}
			else
			{
				throw new LuaError(100, "Error", "Inavalid albumname passed to kony.image.findImageInGallery()");
			}
		}

		int permission = 512;
		int status = RuntimePermissions.checkPermissionOrThrow(permission, "permissionsDenied");
		if (status == 50002)
		{
			Uri imageUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				if (hasPrimaryExternalVolume())
				{
					imageUri = MediaUtil.findMediaUriByName(albumName, imageName);
				}
				else
				{
					imageUri = null;
				}
			}
			else
			{
				imageUri = MediaUtil.findMediaUri(albumName, imageName);
			}
			if (imageUri != null)
			{
				obj1 = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]
				{ imageUri });
				return obj1;
			}
		}

		return null;
	}
}
