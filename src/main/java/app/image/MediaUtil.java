package app.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Size;

import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class MediaUtil {
	public static int	CODE_1		= 1;
	public static int	CODE_8		= 8;
	public static int	CODE_6		= 6;
	public static int	CODE_5		= 5;
	public static int	CODE_4		= 4;
	public static int	CODE_3		= 3;
	public static int	CODE_7		= 7;
	public static int	CODE_7B		= 7;
	public static int	CODE_2000	= 2000;
	public static int	CODE_2005	= 2005;
	public static int	CODE_2004	= 2004;
	public static int	CODE_2003	= 2003;
	public static int	CODE_2002	= 2002;
	public static int	CODE_2000B	= 2000;
	private static Uri toThumbnailUri(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			String path = uri.toString();
			int lastDot = path.lastIndexOf(".");
			if (lastDot > 0) {
				path = path.substring(0, lastDot) + "Thumb" + path.substring(lastDot, path.length());
			}
			return Uri.parse(path);
		} else {
			try {
				// A last path segment that is not a number throws NumberFormatException, and the
				// caught case hands back the input Uri unchanged.
				long id = ContentUris.parseId(uri);
				KonyMain activityObj = KonyMain.getActivityContext();
				ContentResolver contentResolver = null;
				if (activityObj != null) {
					contentResolver = activityObj.getContentResolver();
				}

				String[] projection = { MediaStore.Images.Thumbnails._ID };
				String[] args = { String.valueOf(id) };

				Cursor cursor = null;
				if (contentResolver != null) {
					cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Thumbnails.IMAGE_ID + "=?", args,
							null);
				}

				if (cursor != null && cursor.moveToFirst()) {
					String thumbnailId = cursor.getString(0);
					Uri thumbUri = Uri.parse(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI + "/" + thumbnailId);
					cursor.close();
					return thumbUri;
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (NumberFormatException ne) {
				return uri;
			}
		}
		return null;
	}

	/**
	 * Loads a bitmap for the given Uri, preferring a thumbnail image when one is available.
	 */
	public static Bitmap loadBitmap(Uri uri, BitmapFactory.Options options) {
		if (uri.toString().contains("contacts")) {
			ContactPhotoLoader loader = ContactPhotoLoader.getInstance();
			loader.setContext(KonyMain.getActivityContext());
			loader.setResolver(KonyMain.getActivityContext().getContentResolver());
			return loader.loadPhoto(uri);
		} else {
			KonyMain context = KonyMain.getActivityContext();
			if (context == null) {
				return null;
			}

			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			InputStream inputStream = null;
			boolean canUseThumbnail = false;
			// On Q and later, media Uris are read through loadThumbnail, bounded by 320x480. If
			// that throws, canUseThumbnail stays false and the original is probed below.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && uri.toString().startsWith("content://media")) {
				try {
					return context.getContentResolver().loadThumbnail(uri, new Size(320, 480), null);
				} catch (IOException e) {
					Log.e("MediaUtil", "Exception in thumbnail image loading: " + e);
				}
			} else {
				Uri thumbUri = toThumbnailUri(uri);

				if (thumbUri != null) {
					// check if we can use the file as a thumbnail image
					try {
						inputStream = context.getContentResolver().openInputStream(thumbUri);
						// Only the header is decoded here, which fills outWidth and outHeight
						// without allocating pixels. A value of -1 means the stream was not a
						// decodable image.
						bitmapOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(inputStream, null, bitmapOptions);

						// if bitmapOptions is setup already, it means we can use the thumbnail
						if (bitmapOptions.outWidth != -1 && bitmapOptions.outHeight != -1) {
							uri = thumbUri;
							canUseThumbnail = true;
						}
					} catch (FileNotFoundException e) {
						Log.e("MediaUtil", "File Not Found for thumbnail uri: " + thumbUri);
						Log.e("MediaUtil", "" + e);
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								Log.e("MediaUtil", "IO Excepiton while closing stream for thumbnail uri: " + thumbUri);
								Log.e("MediaUtil", "" + e);
							}
						}
					}
				}
			}

			if (!canUseThumbnail) {
				// get the bitmap options
				boolean canUseOriginal = false;
				try {
					inputStream = context.getContentResolver().openInputStream(uri);
					bitmapOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
					if (bitmapOptions.outWidth != -1 && bitmapOptions.outHeight != -1) {
						canUseOriginal = true;
					}
				} catch (FileNotFoundException e) {

				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {

						}
					}
				}

				if (!canUseOriginal) {
					return null;
				}
			}

			if (options == null) {
				options = new BitmapFactory.Options();
			}

			// The -1 values make computeSampleSize use the activity-derived dimensions.
			// bitmapOptions holds the size of whichever source was probed. The caller's
			// inSampleSize is always replaced.
			options.inSampleSize = computeSampleSize(bitmapOptions.outWidth, bitmapOptions.outHeight, -1, -1);
			try {
				inputStream = context.getContentResolver().openInputStream(uri);
				Bitmap b = BitmapFactory.decodeStream(inputStream, null, options);
				return b;
			} catch (FileNotFoundException e) {
				// eat exception, invalid image
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						// eat the exception
					}
				}
			}
		}
		return null;
	}

	/**
	 * Writes the given byte array to a temporary file in the application's cache directory. Returns a Uri that can be used to access
	 * the file, or null if the file could not be written.
	 */
	public static Uri saveJpegToCache(byte[] imageData) {
		String filename = System.currentTimeMillis() + ".jpg";
		File file = new File(KonyMain.getAppContext().getCacheDir(), filename);
		Uri fileUri = Uri.fromFile(file);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(imageData);
				out.flush();
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			fileUri = null;
		} catch (IOException e) {
			fileUri = null;
		}
		return fileUri;
	}

	/**
	 * Decodes at 1/sampleSize, rotates the pixels by the EXIF orientation of the original bytes,
	 * and re-encodes as JPEG at quality 100. For example, sampleSize 4 on 4000x3000 gives roughly
	 * 1000x750. Returns null if the bytes cannot be decoded or the file cannot be written.
	 */
	public static Uri saveSampledJpegToCache(byte[] imageData, int sampleSize) {
		String filename = System.currentTimeMillis() + ".jpg";
		File file = new File(KonyMain.getAppContext().getCacheDir(), filename);
		Uri fileUri = Uri.fromFile(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

		if (KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			bitmap = rotateBitmap(imageData, bitmap);
		}

		if (bitmap != null) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					bitmap.compress(CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
					// The bitmap is recycled even if compress or flush fails.
					bitmap.recycle();
				}
			} catch (FileNotFoundException e) {
				fileUri = null;
			} catch (IOException e) {
				fileUri = null;
			}
		} else {
			fileUri = null;
		}
		return fileUri;
	}

	/**
	 * Writes the given byte array to the media content provider as a new image.
	 */
	public static Uri insertCapturedJpeg(byte[] imageData) {
		// The bytes are stored unchanged. The EXIF rotation is recorded in the ORIENTATION column
		// instead of being applied to the pixels.
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.Media.TITLE, "App captured");
		values.put(MediaStore.Images.Media.DESCRIPTION, "Captured via application");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		if (KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			values.put(MediaStore.Images.Media.ORIENTATION, getExifRotation(imageData));
		}

		ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
		Uri imageUri = null;
		// On Q and later, with a primary external volume, the row goes explicitly to that volume.
		// Otherwise it goes to the generic external images table.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && KonyImage.hasPrimaryExternalVolume()) {
			imageUri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
		} else {
			imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		try {
			OutputStream outStream = contentResolver.openOutputStream(imageUri);
			try {
				outStream.write(imageData);
				outStream.flush();
			} finally {
				outStream.close();
			}

		} catch (FileNotFoundException e) {
			contentResolver.delete(imageUri, null, null);
			imageUri = null;
		} catch (IOException e) {
			contentResolver.delete(imageUri, null, null);
			imageUri = null;
		}

		return imageUri;
	}

	/**
	 * The pixels are rotated here, so no ORIENTATION value is stored. The row is inserted before
	 * decoding, and deleted again when the image cannot be decoded or written.
	 */
	public static Uri insertSampledCapturedJpeg(byte[] imageData, int sampleSize) {
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.Media.TITLE, "App captured");
		values.put(MediaStore.Images.Media.DESCRIPTION, "Captured via application");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
		Uri imageUri = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && KonyImage.hasPrimaryExternalVolume()) {
			imageUri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
		} else {
			imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

		if (KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			bitmap = rotateBitmap(imageData, bitmap);
		}

		if (bitmap != null) {
			try {
				OutputStream outStream = contentResolver.openOutputStream(imageUri);
				try {
					bitmap.compress(CompressFormat.JPEG, 100, outStream);
					outStream.flush();
				} finally {
					outStream.close();
					bitmap.recycle();
				}

			} catch (FileNotFoundException e) {
				contentResolver.delete(imageUri, null, null);
				imageUri = null;
			} catch (IOException e) {
				contentResolver.delete(imageUri, null, null);
				imageUri = null;
			}
		} else {
			if (imageUri != null) {
				contentResolver.delete(imageUri, null, null);
			}
			imageUri = null;
		}

		return imageUri;
	}

	/**
	 * Writes the given bitmap to a temporary file in the application's cache directory. Returns a Uri that can be used to access the
	 * file, or null if the file could not be written.
	 * 
	 * @param imageFormat
	 *            1 for PNG, otherwise JPEG; the file extension is "jpg" only for 2
	 */
	public static Uri saveBitmapToCache(Bitmap bitmap, int imageFormat) {
		ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
		String fileExtn = "";
		if (imageFormat == 2) {
			fileExtn = "jpg";
		} else {
			fileExtn = "png";
		}
		String filename = System.currentTimeMillis() + "." + fileExtn;
		File file = new File(KonyMain.getAppContext().getCacheDir(), filename);
		// File.toURI yields a file: Uri, which openOutputStream writes to directly.
		Uri fileUri = Uri.parse(file.toURI().toString());
		try {
			OutputStream out = contentResolver.openOutputStream(fileUri);
			try {
				if (imageFormat == 1) {
					bitmap.compress(CompressFormat.PNG, 100, out);
				} else {
					bitmap.compress(CompressFormat.JPEG, 100, out);
				}

				out.flush();
			} finally {
				out.close();
				// The caller's bitmap is recycled whether or not writing succeeded.
				bitmap.recycle();
			}
		} catch (FileNotFoundException e) {
			fileUri = null;
		} catch (IOException e) {
			fileUri = null;
		}
		return fileUri;
	}

	/**
	 * Takes the file indicated by the given Uri and inserts the appropriate MediaStore thumbnail record, generating a thumbnail image
	 * about 320 pixels wide.
	 * 
	 * @param fileUri
	 *            content Uri of the image
	 */
	public static void createThumbnailRecord(Uri fileUri) {
		// From Q on, nothing is done here.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			return;
		}
		Cursor imgCursor = null;
		try {
			KonyMain activityObj = KonyMain.getActivityContext();
			if (activityObj != null) {
				imgCursor = activityObj.getContentResolver().query(fileUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null,
						null);
			}

			if (imgCursor != null) {
				if (imgCursor.moveToFirst()) {
					String imgPath = imgCursor.getString(0);
					BitmapFactory.Options imgOptions = new BitmapFactory.Options();
					imgOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imgPath, imgOptions);
					BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
					// Example: a 4000 px wide image gives round(12.5) = 13, about 307 px wide.
					// Widths under 160 px round to 0, which the decoder treats like 1.
					thumbOptions.inSampleSize = Math.round(imgOptions.outWidth / 320.0f);
					// only attempt if there is thumbnail image
					Bitmap thumb = BitmapFactory.decodeFile(imgPath, thumbOptions);
					if (thumb != null) {
						long imageId = ContentUris.parseId(fileUri);
						ContentValues values = new ContentValues(4);
						values.put(MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.MINI_KIND);
						// The image id is stored as an int in IMAGE_ID.
						values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) imageId);
						values.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.getHeight());
						values.put(MediaStore.Images.Thumbnails.WIDTH, thumb.getWidth());
						Uri thumbUri = KonyMain.getAppContext().getContentResolver()
								.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
						OutputStream thumbOS = KonyMain.getAppContext().getContentResolver().openOutputStream(thumbUri);
						try {
							thumb.compress(CompressFormat.JPEG, 100, thumbOS);
						} finally {
							thumbOS.close();
						}
						thumb.recycle();
					}
				}
			}
		} catch (FileNotFoundException e) {
			// eat the exception
		} catch (IOException e) {
			// eat the exception
		} finally {
			if (imgCursor != null) {
				imgCursor.close();
			}
		}

	}

	/**
	 * Takes the file indicated by the given Uri and creates the appropriate thumbnail file. The thumbnail is saved to the
	 * application's cache directory.
	 * 
	 * @param fileUri
	 *            file Uri of the image
	 * @param imageFormat
	 *            1 for PNG, otherwise JPEG
	 */
	public static void saveThumbnailFile(Uri fileUri, int imageFormat) {
		// Only file Uris are handled. Other schemes return without doing anything.
		if ("file".equals(fileUri.getScheme())) {
			BitmapFactory.Options imgOptions = new BitmapFactory.Options();
			imgOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileUri.getPath(), imgOptions);
			BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
			int sampleSize = Math.round(imgOptions.outWidth / 320.0f);
			// sample size should never be 0
			if (sampleSize == 0) {
				sampleSize = 4;
			}
			thumbOptions.inSampleSize = sampleSize;
			// only attempt if there is thumbnail image
			Bitmap thumb = BitmapFactory.decodeFile(fileUri.getPath(), thumbOptions);
			if (thumb != null) {
				// For example, photo.jpg becomes photoThumb.jpg inside the cache directory.
				String filename = fileUri.getLastPathSegment();
				int lastDot = filename.lastIndexOf(".");
				if (lastDot > 0) {
					filename = filename.substring(0, lastDot) + "Thumb" + filename.substring(lastDot, filename.length());
				}
				File file = new File(KonyMain.getAppContext().getCacheDir(), filename);
				try {
					OutputStream thumbOS = new FileOutputStream(file);
					try {
						if (imageFormat == 1) {
							thumb.compress(CompressFormat.PNG, 100, thumbOS);
						} else {
							thumb.compress(CompressFormat.JPEG, 100, thumbOS);
						}
						thumbOS.flush();
					} finally {
						thumbOS.close();
						thumb.recycle();
					}

				} catch (FileNotFoundException e) {
					// eat the exception
				} catch (IOException e) {
					// eat the exception
				}
			}
		}
	}

	/**
	 * Two passes: bounds first, then a subsampled decode. Returns null when the data is not an
	 * image or memory runs out.
	 */
	public static Bitmap decodeScaledBytes(byte[] imageData, int destWidth, int destHeight) {
		Bitmap bMap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
			options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, destWidth, destHeight);
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			bMap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
		} catch (OutOfMemoryError e) {
			KonyMain.getResourceManager().flushCaches(null);
		}
		return bMap;
	}

	/**
	 * A destination of -1 falls back to the width or height read from the activity context, and
	 * the result is 1 when there is no context. The factor is the larger of the two ceiling
	 * ratios. For example, 4000x3000 into 1000x1000 gives ceil 4 and ceil 3, so 4.
	 */
	private static int computeSampleSize(int width, int height, int destWidth, int destHeight) {
		int sampleSize = 1;
		KonyMain context = KonyMain.getActivityContext();
		if (context == null) {
			return sampleSize;
		}

		int screenWidth = context.getScreenWidth();
		int screenHeight = context.getScreenHeight();

		destHeight = (destHeight != -1) ? destHeight : screenHeight;
		destWidth = (destWidth != -1) ? destWidth : screenWidth;
		// If image height or width is larger than the destination height
		// or width (respectively) then reduce sample size
		int heightSampleSize = (int) Math.ceil((float) height / (float) destHeight);
		int widthSampleSize = (int) Math.ceil((float) width / (float) destWidth);
		// When both ratios are at most 1 the factor stays 1, so images are never enlarged.
		if (heightSampleSize > 1 || widthSampleSize > 1) {
			if (heightSampleSize > widthSampleSize) {
				sampleSize = heightSampleSize;
			} else {
				sampleSize = widthSampleSize;
			}
		}
		return sampleSize;
	}

	/**
	 * Based on APIs available, determine what the current Exif orientation is
	 * 
	 * @param source
	 *            Can either be a Uri or a Byte array. Any other object yields no rotation.
	 * @return the rotation in degrees: 0, 90, 180 or 270
	 */
	public static int getExifRotation(Object source) {
		if (source == null)
			return 0;
		int rotation = 0;

		if (source instanceof byte[]) {
			rotation = KonyUtils.readExifRotation((byte[]) source);
		} else if (source instanceof Uri) {
			Uri uri = (Uri) source;
			Context context = KonyMain.getAppContext();
			String realPath = null;
			if ("content".equals(uri.getScheme())) {
				// We would want to determine the real path associated with the uri. Since we cannot assume that we are using the external
				// storage, find the path using a content resolver request.

				Uri imageUri = uri;
				String selection = null;
				String[] selectionArgs = null;

				// Document ids from the media documents provider take the form "image:42". The
				// part after the colon is the row id in the images table.
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
					if ("com.android.providers.media.documents".equalsIgnoreCase(uri.getAuthority())) { // Media documents provider
						imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

						String docId = DocumentsContract.getDocumentId(uri);
						try {
							String[] split = docId.split(":");
							if (split.length > 1 && "image".equalsIgnoreCase(split[0])) {
								selection = MediaStore.Images.Media._ID + "=?";
								selectionArgs = new String[] { split[1] };
							}
						} catch (Exception e) {
							// Exception while computing the selection, query without one
							selection = null;
							selectionArgs = null;
						}
					}
				}

				/* Retrieve the path value from the content resolver, we can get the exif rotation from the value returned by that */
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = KonyMain.getAppContext().getContentResolver().query(imageUri, proj, selection, selectionArgs, null);
				String path = null;
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (column_index != -1) {
						path = cursor.getString(column_index);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				realPath = path;
			} else if ("file".equals(uri.getScheme())) {
				realPath = uri.getPath();
			}

			if (realPath != null) {
				ExifInterface ei = null;
				try {
					ei = new ExifInterface(realPath);
				} catch (IOException e) {
					// eat the exception
				}
				if (ei != null) {
					// A missing tag reads as 0. Only the three plain rotations are mapped, so
					// mirrored orientations give 0.
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotation = 270;
						break;
					}
				}
			}
		}
		return rotation;
	}

	/**
	 * Read the exif orientation and rotate the bitmap to the expected orientation.
	 * 
	 * @param source
	 *            The source can either be a Uri or a Byte array object. The source object will be used to retrieve the Exif rotation
	 *            values
	 * @param b
	 *            the bitmap to rotate
	 * @return Returns the rotated bitmap
	 */
	public static Bitmap rotateBitmap(Object source, Bitmap b) {
		/**
		 * Create a Matrix object using the expected orientation, create a new bitmap from the original source. Recycle the original
		 * bitmap if the new bitmap created successfully Return the new bitmap.
		 */
		if (source != null && b != null) {
			// The rotation is read from the source, not from the bitmap. A bitmap decoded from the
			// same bytes therefore keeps its EXIF orientation.
			int rotation = getExifRotation(source);
			if (rotation != 0) {
				Matrix transformationMatrix = new Matrix();
				transformationMatrix.setRotate(rotation);
				Bitmap tmpBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), transformationMatrix, false);
				if (tmpBitmap != null) {
					// createBitmap may return the input itself. The input is recycled only when a
					// new bitmap was made, and callers must use the returned reference.
					if (b != tmpBitmap)
						b.recycle();
					b = tmpBitmap;
				}
			}
		}
		return b;
	}

	/**
	 * Create a bitmap with the maximum limits indicated by the destWidth and destHeight, while maintaining the aspect ratio
	 */
	public static Bitmap scaleBitmap(Bitmap sourceBitmap, int destWidth, int destHeight) {
		if(sourceBitmap == null){
			return null;
		}
		Bitmap scaledBitmap = null;
		int sourceWidth = sourceBitmap.getWidth();
		int sourceHeight = sourceBitmap.getHeight();

		// Scaling uses the same integer factor as decoding. For example, 4000x3000 into 1000x1000
		// gives factor 4 and a 1000x750 result. The source is returned as is when no reduction is
		// needed. Otherwise it is left unrecycled alongside the new bitmap.
		int size = computeSampleSize(sourceWidth, sourceHeight, destWidth, destHeight);
		if (size <= 1) {
			scaledBitmap = sourceBitmap;
		} else {
			float scale = 1.0f / size;

			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
		}

		return scaledBitmap;
	}

	/** Create a File for saving a video */
	public static File createVideoFile(int mediaType, int saveType) {

		File mediaStorageDir = null;

		if (saveType == 1) {
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyVideoCameraApp");
		} else if (saveType == 2) {
			mediaStorageDir = new File(KonyMain.getAppContext().getFilesDir(), "MyVideoCameraApp");
		}

		File mediaFile = null;
		if (mediaStorageDir != null) {
			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					return null;
				}
			}
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			if (mediaType == 1) {
				mediaFile = new File(mediaStorageDir.getPath() + "/" + "video_" + timeStamp + ".3gp");
			} else {
				mediaFile = new File(mediaStorageDir.getPath() + "/" + "video_" + timeStamp + ".mp4");
			}
		}
		return mediaFile;
	}

	/**
	 * Get file name from the filepath
	 */
	private static String getFileName(File filepath) {
		// Keeps the text after the last '/'.
		String filename = filepath.toString().substring(filepath.toString().lastIndexOf("/") + 1, filepath.toString().length());
		return filename;
	}

	private static File getPictureFile(String albumName, String filename, String extn) throws NullPointerException {
		File file = null;
		if (albumName != null) {
			File albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator
					+ albumName);
			// mkdirs returns false for an existing directory, so isDirectory separates "already
			// there" from "could not create".
			if (!albumDir.mkdirs() && !albumDir.isDirectory()) {
				return null;
			}
			file = albumDir;
		} else {
			file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}

		String fileName = buildFileName(filename, extn);
		file = new File(file, fileName);

		return file;
	}

	private static String buildFileName(String filename, String extn) {
		if (filename != null) {
			filename = filename + "." + extn;
		} else {
			// With no name given, the app_name string resource plus a timestamp is used.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss-SSS");
			int id = KonyMain.getAppContext().getResources()
					.getIdentifier("app_name", "string", KonyMain.getAppContext().getPackageName());
			filename = KonyMain.getAppContext().getString(id) + "-" + dateFormat.format(new Date()) + "." + extn;
		}

		return filename;
	}

	/**
	 * Returns the compress result. An IOException propagates after the stream is closed.
	 */
	private static boolean writeBitmapToFile(File file, Bitmap bitmap, String extn) throws IOException {
		boolean compressStatus = false;
		FileOutputStream fileoutputStream = null;
		try {
			fileoutputStream = new FileOutputStream(file);
			// Only lowercase "png" writes PNG. Every other extension writes JPEG data.
			if ("png".equals(extn)) {
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileoutputStream)) {
					compressStatus = true;
				}
			} else {
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileoutputStream)) {
					compressStatus = true;
				}
			}
			fileoutputStream.flush();
		} finally {
			StreamUtil.closeQuietly(fileoutputStream);
		}
		return compressStatus;
	}

	@SuppressLint("NewApi")
	private static boolean saveToMediaStore(String imageName, String albumDir, boolean allowOverwrite, Bitmap bitmap, String extn, boolean handleRecoverableException, Object success, Object failure) throws IOException {
		String relativePath = Environment.DIRECTORY_PICTURES;
		if (albumDir != null) {
			relativePath = relativePath + File.separator + albumDir;
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageName);
		contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + extn);
		contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath);

		ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
		Uri imageUri = null;
		OutputStream fileOutputStream = null;
		boolean written = false;
		boolean inserted = false;

		try {
			// With overwrite allowed, an existing row with the same relative path and display name
			// is reused. Otherwise a new row is inserted.
			if (allowOverwrite) {
				imageUri = findMediaUriByName(albumDir, imageName);
			}

			if (imageUri == null) { // Unique filename or unique relpath to the existing file
				inserted = true;
				imageUri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
				if (imageUri == null) {
					Log.e("MediaUtil", "Failed to create new MediaStore record");
					return false;
				}
			} else { // Overwrite operation requested and there is a matching relative path in the MediaStore
				// Updates to existing rows run one at a time across threads.
				synchronized (MediaUtil.class) {
					try {
						contentResolver.update(imageUri, contentValues, null, null);
					} catch (SecurityException e) {
						// Thrown when the app does not own the existing row. With handleRecoverableException set, the
						// system consent dialog is launched and the save is parked in pendingSaves
						// under its request code; handleOverwriteResult resumes it. The exception
						// is then rethrown, and since it is unchecked it passes the IOException
						// handler below to the caller. Without handleRecoverableException the method just returns false.
						if (e instanceof RecoverableSecurityException) {
							RecoverableSecurityException exception = (RecoverableSecurityException) e;
							Log.e("MediaUtil", "Exception raised while saving the image: " + exception);
							if (handleRecoverableException) {
								if (KonyMain.getActivityContext() == null) {
									KonyImage.postError(failure, 4,
											"Activity Context is null: " + exception.getMessage());
									throw exception;
								}
								IntentSender intentSender = exception.getUserAction().getActionIntent().getIntentSender();
								PendingSave pendingSave = new PendingSave();
								pendingSave.albumName = albumDir;
								pendingSave.imageName = imageName;
								pendingSave.bitmap = bitmap;
								pendingSave.extension = extn;
								pendingSave.successCallback = success;
								pendingSave.failureCallback = failure;
								int requestCode;
								synchronized (pendingSaves) {
									// the first request code from 444 that no pending save holds
									requestCode = 444;
									while (pendingSaves.containsKey(requestCode)) {
										requestCode++;
									}
									pendingSaves.put(requestCode, pendingSave);
								}
								try {
									ActivityCompat.startIntentSenderForResult(KonyMain.getActivityContext(), intentSender, requestCode, null, 0, 0, 0, null);
								} catch (IntentSender.SendIntentException sendIntentException) {
									Log.e("MediaUtil", imageName + ": Dialog populating exception: " + sendIntentException);
									KonyImage.postError(failure, 4,
											"Error displaying overwite dialog : " + sendIntentException.getMessage());
								}
								throw exception;
							}
							return false;
						}
					}
				}
			}

			fileOutputStream = contentResolver.openOutputStream(imageUri);
			if (fileOutputStream != null) {
				if ("png".equals(extn)) {
					if (bitmap.compress(CompressFormat.PNG, 100, fileOutputStream)) {
						written = true;
					}
				} else {
					if (bitmap.compress(CompressFormat.JPEG, 100, fileOutputStream)) {
						written = true;
					}
				}
			} else {
				Log.e("MediaUtil", "Failed to get output stream");
				return false;
			}

		} catch (IOException e) {
			if (inserted) {
				// A row inserted here is deleted on any IOException while writing. On an
				// overwrite, the existing image's row is kept.
				contentResolver.delete(imageUri, null, null); // If written partially then should clean up
			}
			Log.e("MediaUtil", "Exception while saving the image: " + e);
		} finally {
			if (fileOutputStream != null) {
				// Closing happens in finally, and an IOException from close leaves the method even
				// after a successful write.
				fileOutputStream.close();
			}
		}
		return written;
	}

	/**
	 * Insert the record in MediaStore
	 * 
	 * @return null if unsuccessful, The Uri if successful
	 */
	private static Uri insertMediaRecord(File filepath, String extn) {
		ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
		ContentValues contentValues = new ContentValues();
		// specific value items
		contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "Application Image");
		contentValues.put(MediaStore.Images.Media.DESCRIPTION, "Saved Via Application");
		contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/" + extn);
		contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
		contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

		// use original values
		contentValues.put(MediaStore.Images.Media.DATA, filepath.toString());

		Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

		return imageUri;
	}

	/**
	 * save bitmap to the external storage
	 * 
	 * @param bitmap
	 *            need to save an image in the mediafile
	 * @param albumName
	 *            name of the folder in which photo is to be saved . if null, goes to default folder
	 * @param imageName
	 *            desired name of the image. if null , varies according to the expression used
	 * @param override
	 *            false to save under a new, timestamped name. true if we want to overwrite the existing image
	 * @param extn
	 *            desired extension of the image. if null, defaults to jpeg
	 * @return the file name of the saved image, or null if it could not be saved
	 * @throws IOException
	 *             if writing the image fails
	 */
	public static String saveBitmap(Bitmap bitmap, String albumName, String imageName, boolean override, String extn) throws IOException {
		if (extn == null) {
			extn = "jpg";
		}

		File pictureFile = getPictureFile(albumName, imageName, extn);
		if (pictureFile == null) {
			return null;
		}

		// Existing file with override: the bytes are rewritten, and the row matched by path is
		// updated. This succeeds only when exactly one row changes, after which the file is
		// rescanned. Without override, a timestamped name is used.
		if (pictureFile.exists()) {
			if (override) {
				if (writeBitmapToFile(pictureFile, bitmap, extn)) {
					// Overwrite existing content url for a given file
					ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
					ContentValues contentValues = new ContentValues();
					// specific value items
					contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "Application Image");
					contentValues.put(MediaStore.Images.Media.DESCRIPTION, "Saved Via Application");
					contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/" + extn);
					contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
					contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

					if (contentResolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues,
							MediaStore.Images.Media.DATA + "=?", new String[] { pictureFile.toString() }) == 1) {
						MediaScannerConnection.scanFile(KonyMain.getAppContext(), new String[] { pictureFile.toString() }, null, new ScanCompletedListener());
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss-SSS");
				pictureFile = getPictureFile(albumName, imageName + "-" + dateFormat.format(new Date()), extn);
				if (pictureFile != null) {
					if (writeBitmapToFile(pictureFile, bitmap, extn)) {
						Uri imageUri = insertMediaRecord(pictureFile, extn);
						if (imageUri == null) {
							return null;
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
		} else {
			if (writeBitmapToFile(pictureFile, bitmap, extn)) {
				Uri imageUri = insertMediaRecord(pictureFile, extn);
				if (imageUri == null) {
					return null;
				}
			} else {
				return null;
			}
		}

		return getFileName(pictureFile);
	}

	/**
	 * This is the MediaStore variant of saveBitmap. An existing name with override replaces that
	 * row's content. An existing name without override saves under imageName plus a timestamp. A
	 * new name inserts a row. Returns the display name written, or null. Only the overwrite path
	 * passes handleRecoverableException, because only it can hit another app's row.
	 */
	@SuppressLint("NewApi")
	public static String saveBitmapToMediaStore(Bitmap bitmap, String albumName, String imageName, boolean override, String extn, boolean handleRecoverableException, Object success, Object failure) throws IOException {
		if (extn == null) {
			extn = "jpg";
		}

		String filename = buildFileName(imageName, extn);
		if (filename == null) {
			return null;
		}

		String relativePath = Environment.DIRECTORY_PICTURES;
		if (albumName != null) {
			relativePath = relativePath + File.separator + albumName;
		}

		boolean exists;

		ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
		// check if file exist
		String[] projection = { MediaStore.Images.ImageColumns.DISPLAY_NAME };
		String selection = MediaStore.Images.ImageColumns.RELATIVE_PATH + " =? and " + MediaStore.Images.ImageColumns.DISPLAY_NAME + " =?";

		// MediaStore stores RELATIVE_PATH with a trailing separator, so the query appends one. For
		// example "Pictures/Holiday/" rather than "Pictures/Holiday".
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), projection, selection, new String[] { relativePath + File.separator, filename }, MediaStore.Images.Media.DATE_MODIFIED);

		if (cursor != null && cursor.moveToFirst()) {
			exists = true;
		} else {
			exists = false;
		}

		if (cursor != null) {
			cursor.close();
		}

		if (exists) {
			if (override) {
				if (saveToMediaStore(filename, albumName, true, bitmap, extn, handleRecoverableException, success, failure)) {
					return filename;
				}
			} else {
				// To save the file with a different name
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss-SSS");
				String filenameWithoutExtension = imageName + "-" + dateFormat.format(new Date());
				filename = buildFileName(filenameWithoutExtension, extn);
				if (filename != null) {
					if (saveToMediaStore(filename, albumName, false, bitmap, extn, false, success, failure)) {
						return filename;
					}
				}
			}
		} else {
			if (saveToMediaStore(filename, albumName, false, bitmap, extn, false, success, failure)) {
				return filename;
			}
		}
		return null;
	}

	// find the uri of the filepath.
	public static Uri findMediaUri(String albumName, String fileName) {
		StringBuffer filepath = new StringBuffer();
		if (albumName != null) {
			File albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator
					+ albumName);
			filepath.append(albumDir.toString());
		} else {
			File albumDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			filepath.append(albumDir.toString());
		}

		filepath = filepath.append(File.separator + fileName);

		Cursor cursor = null;
		try {
			File file = new File(filepath.toString());
			if (file.exists()) {
				String[] projection = { MediaStore.Images.ImageColumns._ID };
				Context context = KonyMain.getAppContext();
				cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?", // selection
						new String[] { file.toString() }, // selectArg
						null); // sorted order
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
					int imageId = cursor.getInt(columnIndex);
					Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
					return imageUri;
				}
			}
		} catch (Exception e) {
			// eat the exception
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static Uri findMediaUriByName(String albumName, String imageName) {
		String relativePath = Environment.DIRECTORY_PICTURES;
		if (albumName != null) {
			relativePath = relativePath + File.separator + albumName;
		}

		// check if file exist
		String[] projection = { MediaStore.Images.ImageColumns._ID };
		String selection = MediaStore.Images.ImageColumns.RELATIVE_PATH + " =? and " + MediaStore.Images.ImageColumns.DISPLAY_NAME + " =?";

		// Rows are sorted by DATE_MODIFIED, so the earliest modified match is returned.
		Cursor cursor = KonyMain.getAppContext().getContentResolver().query(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), projection, selection, new String[] { relativePath + File.separator, imageName }, MediaStore.Images.Media.DATE_MODIFIED);

		if (cursor != null && cursor.moveToFirst()) {
			// Yes, please read the content and find the _ID
			int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
			long id = cursor.getLong(idColumn);
			cursor.close();
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}

	/**
	 * Keyed by request code, and only accessed while synchronized on itself.
	 */
	private static Hashtable pendingSaves = new Hashtable();

	/**
	 * The entry is removed before anything else, so a second result for the same request code does
	 * nothing. The retry passes handleRecoverableException as false, so another refusal returns false and posts the
	 * failure instead of prompting again. The retry also needs bitmap and extension to have been
	 * kept; albumName may be null (Pictures itself).
	 */
	public static void handleOverwriteResult(int requestCode, int resultCode) {
		PendingSave config;
		synchronized (pendingSaves) {
			config = (PendingSave) pendingSaves.remove(requestCode);
		}
		if (config != null) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					if (config.imageName == null) {
						KonyImage.postError(config.failureCallback, 4, "MediaConfig values are not properly persisted");
						return;
					}
					if (config.bitmap == null || config.extension == null) {
						KonyImage.postError(config.failureCallback, 4, "MediaConfig values are not properly persisted");
						return;
					}
					if (saveToMediaStore(config.imageName, config.albumName, true, config.bitmap, config.extension, false, null, null)) {
						KonyImage.postSuccess(config.successCallback, config.imageName);
					} else {
						KonyImage.postError(config.failureCallback, 4, "Failed in the retry attempt after RecoverableException");
						return;
					}

				} catch (IOException e) {
					KonyImage.postError(config.failureCallback, 4, e.getMessage());
					Log.e("MediaUtil", "IOException raised while handling the RecoverableException: " + e);
				}
			} else {
				// When User chooses to skip, Call the error block
				KonyImage.postError(config.failureCallback, 4, "User denied the overwrite operation");
			}
		}
	}
}
