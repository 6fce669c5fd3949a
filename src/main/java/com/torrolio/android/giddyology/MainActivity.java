/*
 * Home screen that lets the user pick a photo from the camera or the library through
 * ImageChooserManager, then prepares it and opens EditorActivity with it. A click handler creates
 * the chooser and starts it. The result comes back in onActivityResult and is submitted to that
 * chooser, which answers through onImageChosen or onError, both moved onto the UI thread. A chosen
 * file is turned by its EXIF orientation, rescaled and rewritten as JPEG over the original path
 * before its URI goes to the editor. Screen views and image-source choices are sent to the
 * application's analytics tracker.
 */
package com.torrolio.android.giddyology;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends ActionBarActivity implements ImageChooserListener {

    private ImageChooserManager imageChooserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initBanner();
    }

    /**
     * Must run after setContentView, since the ad view is looked up in that layout.
     */
    private void initBanner() {
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from the editor counts as another Home view.
        trackScreen();
        super.onResume();

    }

    private void trackScreen() {

        Tracker t = ((GiddyologyApplication)this.getApplication()).getTracker();
        t.setScreenName("Home");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    void trackEvent(String categoryId, String actionId, String labelId) {

        Tracker t = ((GiddyologyApplication)this.getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(categoryId)
                .setAction(actionId)
                .setLabel(labelId)
                .build());
    }

    void trackImageSource(String label) {
        trackEvent("image", "source", label);
    }

    /**
     * Each click makes a new chooser that replaces the field, and its request code must be one of
     * the two that onActivityResult accepts. A failed launch is only logged.
     */
    public void onOpenCameraClick(View view) {

        trackImageSource("camera");

        imageChooserManager = new ImageChooserManager(this, 294, "Giddyology");
        imageChooserManager.setImageChooserListener(this);

        try {
            imageChooserManager.choose();
        } catch (Exception ex) {
            Log.e("GiddyologyApp", "Failed to launch chooser: " + ex.toString());
        }
    }


    public void onOpenLibraryClick(View view) {

        trackImageSource("library");

        // Same flow as the camera click, with the other accepted request code.
        imageChooserManager = new ImageChooserManager(this, 291, "Giddyology");
        imageChooserManager.setImageChooserListener(this);
        try {
            imageChooserManager.choose();
        } catch (Exception ex) {
            Log.e("GiddyologyApp", "Failed to launch chooser: " + ex.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes and cancelled results are ignored.
        if ((requestCode == 291 ||
                requestCode == 294) &&
                resultCode == Activity.RESULT_OK) {

            // A home screen recreated while the picker or camera was open has no chooser yet, so
            // one is made for the same request.
            if (imageChooserManager == null) {
                imageChooserManager = new ImageChooserManager(this, requestCode, "Giddyology");
                imageChooserManager.setImageChooserListener(this);
            }
            imageChooserManager.submit(requestCode, intent);

        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // Launching the editor and showing toasts touch the UI, so the work is posted to the UI
        // thread; a null image is dropped without any message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    // For a plain absolute path with no scheme, getPath on the parsed URI returns
                    // the same path, and the file reads below rely on that.
                    Uri imageUri = Uri.parse( image.getFilePathOriginal());
                    openImageEditorWithImage(imageUri);
                }
            }
        });
    }

    @Override
    public void onError(final String reason) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showImagePickerErrorWithReason(reason);
            }
        });
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; a missing tag, flipped or
     * transposed orientations and read failures all give 0.
     */
    private int getRotation(Uri imageUri) {

        int result = 0;

        try {

            ExifInterface ei = new ExifInterface(imageUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }
        } catch (IOException e) {
            Log.w("GiddyologyApp", "Failed to get rotation from image.");
        }
        return result;
    }

    private Bitmap getBitmapFromUri(Uri imageUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads one pixel in four per side, so a 4000x3000 photo decodes at 1000x750; decodeFile
        // returns null when the file can't be decoded.
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(imageUri.getPath(), options);
    }

    /**
     * False when the image can't be decoded or the rewritten image can't be written.
     */
    private boolean rotateImage(Uri imageUri) {

        // The orientation must be read before the file is overwritten below.
        int rotation = getRotation(imageUri);
        Bitmap bitmap = getBitmapFromUri(imageUri);
        if (bitmap == null) {
            return false;
        }

        // scale so that the longer side becomes maxDimension pixels
        int maxDimension = 2048;
        // Example: a 1000x750 decode gives scale 2048/1000 = 2.048, so the output is 2048x1536, or
        // 1536x2048 after a 90 degree turn; a smaller decode is scaled up.
        float scale = (float) maxDimension / Math.max(bitmap.getWidth(), bitmap.getHeight());

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // With nothing to turn or scale, createBitmap hands back the source itself.
        if (rotatedBitmap != bitmap) {
            // Recycling a source that is also the result would leave nothing to compress.
            bitmap.recycle();
        }

        FileOutputStream out = null;
        boolean written = false;
        try {
            // Opening the stream truncates the original file, so a failure from here leaves it
            // empty or partial and written stays false.
            out = new FileOutputStream(imageUri.getPath());
            written = rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            rotatedBitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failed close is ignored; the result rests only on compress.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable ignore) {
            }
        }
        return written;
    }

    private void openImageEditorWithImage(Uri imageUri) {
        // On failure the editor is not opened; on success it gets the same URI, which now names
        // the rewritten file.
        if (!rotateImage(imageUri)) {
            showImagePickerErrorWithReason("The image could not be read or rewritten.");
            return;
        }

        // Save image to output file and send it to the image editor
        Intent editorIntent = new Intent(this, EditorActivity.class);
        editorIntent.putExtra("imageUri", imageUri);
        startActivity(editorIntent);
    }

    private void showImagePickerErrorWithReason(String reason) {
        Toast toast = Toast.makeText(this, String.format("Failed to get image.\n\n%s", reason), Toast.LENGTH_SHORT);
        toast.show();
    }
}
