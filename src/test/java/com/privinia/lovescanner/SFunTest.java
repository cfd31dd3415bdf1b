/*
 * Checks SFun's stored values, Uri-to-path lookup, EXIF orientation and sampled decoding against
 * the Robolectric application, using JPEGs written by MainActivityTest.photo.
 */
package com.privinia.lovescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SFunTest {
    /**
     * Every SFun made here opens the same preferences file, named after the package.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedValuesDefaultToEmptyAndLast() {
        SFun sFun = new SFun(context);
        assertEquals("", sFun.getVar("choose2"));
        sFun.setVar("choose2", "1");
        // A second SFun instance reads the value, showing that it went through SharedPreferences
        // and not a field; apply updates the in-memory copy at once, so the read sees it.
        assertEquals("1", new SFun(context).getVar("choose2"));
    }

    @Test
    public void contentUriGivesMediaStoreDataColumn() {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                // The cursor is built with the requested columns, so getColumnIndexOrThrow finds
                // the DATA column.
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        SFun sFun = new SFun(context);
        assertEquals("/sdcard/DCIM/7.jpg", sFun.getPath(context, Uri.parse("content://media/external/images/media/7")));
        // No provider answers the authority "nothing", so the query yields no cursor and getPath
        // returns null.
        assertNull(sFun.getPath(context, Uri.parse("content://nothing/7")));
    }

    @Test
    public void orientationFollowsExif() throws IOException {
        SFun sFun = new SFun(context);
        // Pairs of the EXIF value written and the degrees expected; 0 writes no tag and must still
        // give 0.
        int[][] cases = {{0, 0}, {ExifInterface.ORIENTATION_NORMAL, 0}, {ExifInterface.ORIENTATION_ROTATE_90, 90},
                {ExifInterface.ORIENTATION_ROTATE_180, 180}, {ExifInterface.ORIENTATION_ROTATE_270, 270}};
        for (int[] c : cases) {
            File file = MainActivityTest.photo(4, 4, c[0]);
            assertEquals(c[1], sFun.getCameraPhotoOrientation(context, Uri.fromFile(file), sFun.getPath(context, Uri.fromFile(file))));
        }
    }

    @Test
    public void largeImageIsSampledDownByPowerOfTwo() throws IOException {
        SFun sFun = new SFun(context);
        String path = MainActivityTest.photo(2000, 1000, 0).getPath();
        // For 2000x1000 with 400x200 asked, the sample size doubles to 2 (1000x500) and then to 4
        // (500x250), and stops there because 250 is less than 400.
        Bitmap bitmap = sFun.decodeSampledBitmapFromUri(path, 400, 200);
        assertEquals(500, bitmap.getWidth());
        assertEquals(250, bitmap.getHeight());
        // Asking for the full size keeps the sample size at 1, since 1000 is already less than
        // 2000.
        assertEquals(2000, sFun.decodeSampledBitmapFromUri(path, 2000, 1000).getWidth());
        // For a missing file the bounds stay 0, the loop never runs, and the final decode returns
        // null.
        assertNull(sFun.decodeSampledBitmapFromUri(path + ".missing", 400, 200));
    }
}
