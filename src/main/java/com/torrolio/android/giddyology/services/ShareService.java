/*
 * Both public methods first call saveBitmap, which encodes the bitmap as a JPEG in a new file from
 * OutputMediaHelper and returns that file's Uri. If the bitmap is null or writing fails, it
 * returns null instead. saveToLibrary then broadcasts the Uri to the media scanner, and
 * shareWithIntent wraps it in an ACTION_SEND chooser. Each call writes a separate file, so saving
 * twice leaves two pictures.
 */
package com.torrolio.android.giddyology.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.torrolio.android.giddyology.OutputMediaHelper;
import com.torrolio.android.giddyology.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the edited picture to the picture library, or offers it to other apps.
 */
public class ShareService {

    private Context context;

    public ShareService(Context context) {
        this.context = context;
    }

    /**
     * Writes the bitmap as JPEG into the pictures folder and asks the media scanner for it. False
     * when there is no bitmap or it can't be written.
     */
    public boolean saveToLibrary(Bitmap bitmap) {
        Uri contentUri = saveBitmap(bitmap);
        if (contentUri == null) {
            return false;
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        // The broadcast is fire-and-forget: true is returned as soon as the scan is requested, not
        // when it finishes.
        context.sendBroadcast(mediaScanIntent);
        return true;
    }

    /**
     * Writes the bitmap as JPEG and starts a chooser to send it. False when there is no bitmap or
     * it can't be written.
     */
    public boolean shareWithIntent(Bitmap bitmap) {
        Uri contentUri = saveBitmap(bitmap);
        if (contentUri == null) {
            return false;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setDataAndType(contentUri, "image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#giddyology");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "#giddyology");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "#giddyology");
        // The chooser title comes from resources, and the hashtag extras give the receiving app a
        // default text, title and subject.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_intent_title)));
        return true;
    }

    private Uri saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            // 1 is the only type OutputMediaHelper turns into a file.
            File file = OutputMediaHelper.getOutputMediaFile(1);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // JPEG quality 85 on the 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                // The finally block closes the stream even when compress throws, so the file
                // handle is released on every path.
                out.close();
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            // Failures in making the folder, creating the file or closing the stream all end here
            // as a null Uri, which both public methods report as false.
            Log.e("GiddyologyApp", "Failed to save image", e);
            return null;
        }
    }
}
