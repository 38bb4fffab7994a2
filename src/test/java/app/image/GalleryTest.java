/*
 * Checks saving images to the media gallery, finding them again, and the bitmap helpers, against a
 * content provider registered under the media authority that keeps rows in memory and files in the
 * cache directory. Results arrive asynchronously through one Function used as both onSuccess and
 * onFailure, which queues its arguments; answer drains the engine looper and then waits for them.
 * Native graphics mode makes PNG and JPEG data decode to real bitmaps. Permission and consent
 * dialogs are answered by replaying activity results on the shadow activity.
 */
package app.image;

import static app.image.ImageTest.assertSize;
import static app.image.ImageTest.image;
import static app.image.ImageTest.imaging;
import static app.image.ImageTest.png;
import static app.image.ImageTest.rawBytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore.Images.ImageColumns;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** writeToMediaGallery and findImageInGallery on a media store, and MediaUtil's helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private OnlineOTP activity;
    private MediaProvider media;
    /**
     * Capacity 4 bounds the unread answers; add throws IllegalStateException if a fifth arrives
     * unread.
     */
    private final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(4);
    private final Function callback = new Function() {
        @Override
        public Object[] execute(Object[] args) {
            answers.add(args);
            return null;
        }
    };

    /** The device's media store: rows by id, each with its file; rows of another app refuse updates, a full volume opens no file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows in insertion order; insert gives each row an id of the row count plus one.
         */
        final List<ContentValues> rows = new ArrayList<>();
        /**
         * Read by update and openFile on whatever thread the write runs on, hence volatile.
         */
        volatile boolean foreign;
        volatile boolean full;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                if (row.getAsString(ImageColumns.RELATIVE_PATH).equals(args[0]) && row.getAsString(ImageColumns.DISPLAY_NAME).equals(args[1])) {
                    Object[] values = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        values[i] = row.get(columns[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            values.put(ImageColumns._ID, rows.size() + 1L);
            // Stored paths end in a slash, the form the assertion on Pictures/Trips/ expects.
            values.put(ImageColumns.RELATIVE_PATH, values.getAsString(ImageColumns.RELATIVE_PATH) + "/");
            rows.add(values);
            // The returned uri ends in the new id, which openFile and delete parse back.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // A foreign row refuses the update with a RecoverableSecurityException carrying a
            // consent action, which the code under test must launch to ask the user.
            if (foreign) {
                PendingIntent consent = PendingIntent.getActivity(getContext(), 0, new Intent("consent"), PendingIntent.FLAG_IMMUTABLE);
                throw new RecoverableSecurityException(new SecurityException("owned by another app"), "overwrite?",
                        new RemoteAction(Icon.createWithData(new byte[0], 0, 0), "Allow", "Allow", consent));
            }
            return 1;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] args) {
            // Deletes by the id at the end of the uri and answers 1 only when a row was removed.
            return rows.removeIf(row -> row.getAsLong(ImageColumns._ID) == ContentUris.parseId(uri)) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // A full volume opens no file, so writing the image bytes fails.
            if (full) {
                throw new java.io.FileNotFoundException("no space left");
            }
            // Each id maps to its own file in the cache directory.
            return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        File file(long id) {
            return new File(getContext().getCacheDir(), "media" + id);
        }
    }

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(OnlineOTP.class).setup().get();
        // Registered under the media authority, which the media store uris use.
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private void mountPrimaryVolume() {
        // Writing needs a mounted primary volume both in StorageManager and in the Environment
        // storage state.
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Primary", Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        ShadowEnvironment.setExternalStorageState("mounted");
    }

    private LuaTable options(Object... keysAndValues) {
        LuaTable options = new LuaTable();
        options.setTable("onSuccess", callback);
        options.setTable("onFailure", callback);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            options.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return options;
    }

    private Object[] answer() throws InterruptedException {
        shadowOf(KonyMain.getHandler().getLooper()).idle();
        // Engine work is drained first; the wait then allows up to five seconds for a background
        // answer and gives null on timeout.
        return answers.poll(5, TimeUnit.SECONDS);
    }

    private ShadowActivity.IntentSenderRequest consentAsked(ShadowActivity.IntentSenderRequest last) throws InterruptedException {
        // Waits up to 500 × 10 ms for an intent-sender request newer than last, since the write
        // runs off the test thread; the latest request is returned either way.
        for (int i = 0; i < 500 && shadowOf(activity).getLastIntentSenderRequest() == last; i++) {
            Thread.sleep(10);
        }
        return shadowOf(activity).getLastIntentSenderRequest();
    }

    @Test
    public void writeFindAndOverwriteWithConsent() throws Exception {
        mountPrimaryVolume();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Object image = imaging("createImage", rawBytes(png(6, 4)));
        image("writeToMediaGallery", image, options("albumName", "Trips", "imageName", "red", "extensionType", 0.0));
        // On success the only argument is the saved file name with its extension, png for
        // extensionType 0.
        assertArrayEquals(new Object[] {"red.png"}, answer());
        // The album name becomes a folder under Pictures.
        assertEquals("Pictures/Trips/", media.rows.get(0).getAsString(ImageColumns.RELATIVE_PATH));
        assertEquals("image/png", media.rows.get(0).getAsString(ImageColumns.MIME_TYPE));

        LuaTable find = options("imageName", "red.png", "albumName", "Trips");
        assertSize(6, 4, imaging("createImage", imaging("findImageInGallery", find)));

        // In Pictures itself, over a picture of another app: asked once, allowed, then refused.
        LuaTable overwrite = options("imageName", "red", "overwrite", true, "handleRecoverableException", true);
        image("writeToMediaGallery", image, overwrite);
        // Without an extensionType the name gets .jpg.
        assertEquals("red.jpg", answer()[0]);
        media.foreign = true;
        image("writeToMediaGallery", image, overwrite);
        ShadowActivity.IntentSenderRequest consent = consentAsked(null);
        media.foreign = false;
        // Allowing the consent retries the overwrite, which now succeeds; the count stays 2
        // because the existing row is reused.
        shadowOf(activity).callOnActivityResult(consent.requestCode, Activity.RESULT_OK, null);
        assertEquals("red.jpg", answer()[0]);
        assertEquals(2, media.rows.size());

        media.foreign = true;
        image("writeToMediaGallery", image, overwrite);
        consent = consentAsked(consent);
        shadowOf(activity).callOnActivityResult(consent.requestCode, Activity.RESULT_CANCELED, null);
        // A refused consent ends in onFailure with code 4 as the first argument.
        assertEquals(4, answer()[0]);

        // An overwrite that cannot write keeps the picture it was to replace.
        media.foreign = false;
        media.full = true;
        image("writeToMediaGallery", image, overwrite);
        // With no file to write the failure code is 3, and no row is added or left behind, so the
        // count stays 2.
        assertEquals(3, answer()[0]);
        assertEquals(2, media.rows.size());
    }

    @Test
    public void galleryFailures() throws Exception {
        Object image = imaging("createImage", rawBytes(png(2, 2)));
        // Runs on its own thread because the write waits for the permission answer that the test
        // gives below.
        Thread denied = new Thread(() -> image("writeToMediaGallery", image, options()));
        denied.start();
        // Up to 500 × 10 ms, draining the main looper so the permission request activity gets
        // started.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Replays the permission dialog's result with a single result of -1, PERMISSION_DENIED.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {-1}));
        denied.join();
        // A denied permission ends with code 50001.
        assertEquals(50001, answer()[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        image("writeToMediaGallery", image, options());
        // Permission is granted but no primary volume exists; the message is the second argument.
        assertEquals("External primary volume not available", answer()[1]);
        mountPrimaryVolume();
        ShadowEnvironment.setExternalStorageState("removed");
        image("writeToMediaGallery", image, options());
        // A mounted volume whose storage state is removed counts as not writable.
        assertEquals("EXTERNAL STORAGE IS NOT WRITABLE", answer()[1]);
        try {
            // An extensionType outside the accepted values throws code 100 at once rather than
            // answering through the callback.
            image("writeToMediaGallery", image, options("extensionType", 5.0));
            fail();
        } catch (LuaError e) {
            assertEquals(100, e.code);
        }
    }

    @Test
    public void mediaHelpers() throws Exception {
        Bitmap bitmap = BitmapFactory.decodeByteArray(png(8, 4), 0, png(8, 4).length);
        File jpeg = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // An 8 × 4 image stored as JPEG with an EXIF orientation of 90 degrees.
        byte[] data = Files.readAllBytes(jpeg.toPath());

        assertEquals(90, MediaUtil.getExifRotation(data));
        assertEquals(90, MediaUtil.getExifRotation(Uri.fromFile(jpeg)));
        // Rotating by the EXIF 90 degrees swaps the sides, so the width becomes 4.
        assertEquals(4, MediaUtil.rotateBitmap(data, bitmap.copy(Bitmap.Config.ARGB_8888, false)).getWidth());
        assertEquals(4, MediaUtil.decodeScaledBytes(data, 4, 4).getWidth());
        assertEquals(2, MediaUtil.scaleBitmap(bitmap, 2, 2).getWidth());

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Bounds-only decoding reads the saved size; worked: 8 × 4 sampled by 2 is 4 × 2, and
        // turned 90 degrees it is 2 × 4.
        BitmapFactory.decodeFile(MediaUtil.saveSampledJpegToCache(data, 2).getPath(), bounds);
        assertEquals("sampled, then turned upright", 2, bounds.outWidth);
        assertEquals(4, bounds.outHeight);
        Uri cached = MediaUtil.saveBitmapToCache(bitmap, 1);
        MediaUtil.saveThumbnailFile(cached, 1);
        // The thumbnail is expected beside the cached file, its name with Thumb inserted before
        // .png.
        String thumb = cached.getLastPathSegment().replace(".png", "Thumb.png");
        assertTrue(new File(activity.getCacheDir(), thumb).isFile());
    }
}
