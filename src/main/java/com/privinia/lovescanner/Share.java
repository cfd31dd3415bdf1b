package com.privinia.lovescanner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Offers the result to other apps and saves it to the device's gallery.
 */
public class Share {
    private Context context;
    private static String TAG = Share.class.getSimpleName();

    public Share(Context ctx) {
        context = ctx;
    }

    /**
     * Writes the image to the app's own external cache, which needs no permission, and offers it
     * with the text through a chooser.
     */
    public void shareButtons(Bitmap bm, String text) {
        File file = writePng(bm, new File(context.getExternalCacheDir(), "share.png"));
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Stores the image under a new name in the public pictures, where the media scanner lists it
     * in the gallery. Needs WRITE_EXTERNAL_STORAGE.
     */
    public void shareSave(Bitmap bm) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file;
        try {
            dir.mkdirs();
            file = writePng(bm, File.createTempFile("lovescanner_", ".png", dir));
        } catch (IOException e) {
            Log.e(TAG, "can't create a file in " + dir, e);
            return;
        }
        if (file != null) {
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
            Toast.makeText(context, R.string.saved, Toast.LENGTH_SHORT).show();
        }
    }

    private File writePng(Bitmap bm, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            Log.e(TAG, "can't write " + file, e);
            return null;
        }
    }
}
