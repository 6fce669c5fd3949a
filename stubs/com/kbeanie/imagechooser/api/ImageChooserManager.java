/*
 * Copies a picked image into a new temp file in the folder, or reports the camera's file
 * unchanged; unlike the library, it makes no thumbnails.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the image chooser library, which is not served here. Type 291 picks an image with
 * the system picker, type 294 takes a photo with the camera; either way the result becomes a file
 * in the named folder on external storage, reported to the listener.
 */
public class ImageChooserManager {

    private static final int PICK_PICTURE = 291;
    private static final int CAPTURE_PICTURE = 294;

    private final Activity activity;
    private final int type;
    private final File folder;
    private ImageChooserListener listener;
    private File capturedFile;

    public ImageChooserManager(Activity activity, int type, String folderName) {
        this.activity = activity;
        this.type = type;
        this.folder = new File(Environment.getExternalStorageDirectory(), folderName);
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the picker or the camera for a result with the type as request code.
     */
    public void choose() throws IOException {
        Intent intent;
        if (type == PICK_PICTURE) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else if (type == CAPTURE_PICTURE) {
            capturedFile = newFile();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
        } else {
            throw new IllegalArgumentException("Unknown chooser type " + type);
        }
        activity.startActivityForResult(intent, type);
    }

    /**
     * Takes the result of the started activity and, on a worker thread, reports the image file or
     * the reason there is none.
     */
    public void submit(final int requestCode, final Intent data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File image = getImageFile(requestCode, data);
                    listener.onImageChosen(new ChosenImage(image.getAbsolutePath()));
                } catch (IOException e) {
                    listener.onError(e.getMessage());
                }
            }
        }).start();
    }

    private File getImageFile(int requestCode, Intent data) throws IOException {
        if (requestCode != type) {
            throw new IOException("Unexpected request code " + requestCode);
        }
        if (type == CAPTURE_PICTURE) {
            if (capturedFile == null || capturedFile.length() == 0) {
                throw new IOException("The camera took no photo");
            }
            return capturedFile;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            throw new IOException("No image was picked");
        }
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        File file = newFile();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private File newFile() throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        return File.createTempFile("IMG_", ".jpg", folder);
    }
}
