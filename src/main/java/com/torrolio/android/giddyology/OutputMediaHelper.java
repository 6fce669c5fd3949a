/*
 * Supplies new JPEG files in the app's folder under the shared pictures directory, and
 * ShareService writes its bitmaps into them.
 */
package com.torrolio.android.giddyology;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Names the files that the app writes into the public pictures directory.
 */
public class OutputMediaHelper {

    /**
     * Private, so outside callers pass the value 1 itself, as ShareService does.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * For an image, a new empty file with a unique name in the app's folder of the pictures
     * directory, the folder made as needed; null for any other type.
     */
    public static File getOutputMediaFile(int type) throws IOException {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Giddyology");
        // An existing folder skips creation; mkdirs reports failure by returning false rather than
        // throwing, so that result is turned into an IOException here.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Failed to create " + folder);
        }
        // createTempFile puts a generated part between IMG_ and .jpg, so each call gets a file
        // that did not exist before.
        return File.createTempFile("IMG_", ".jpg", folder);
    }
}
