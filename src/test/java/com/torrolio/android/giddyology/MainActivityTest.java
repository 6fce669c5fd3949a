/*
 * Checks the home screen under Robolectric. The launcher intent must reach MainActivity, and each
 * resume logs a Home hit under the Tracker log tag. The library picker, a picker result arriving
 * at a recreated activity, and the camera all end with EditorActivity receiving an upright,
 * enlarged copy in the Giddyology folder. That image work completes off the main thread, so await
 * polls the main looper with real sleeps until a result appears. A pick with no data or unreadable
 * data shows a toast and starts nothing.
 */
package com.torrolio.android.giddyology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentOpensHomeScreen() throws Exception {
        // The launch intent is resolved from the manifest, so this also proves which activity is
        // the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torrolio.android.giddyology");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();

        assertTrue(activity instanceof MainActivity);
        assertNotNull(findButton(activity, R.string.main_camera));
        assertNotNull(findButton(activity, R.string.main_library));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // One Home hit after setup, and a second after pause and resume, so a hit is logged on
        // each resume.
        assertEquals(1, homeHits());

        controller.pause().resume();
        assertEquals(2, homeHits());
    }

    @Test
    public void libraryPickOpensEditorWithUprightResizedImage() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Uri picked = photoInLibrary(activity);

        findButton(activity, R.string.main_library).performClick();
        ShadowActivity.IntentForResult picker = startedForResult(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // The library request code; onActivityResult must be called with the same code for the
        // pick to be handled.
        assertEquals(291, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertEditorOpenedWithUprightImage(activity);
    }

    @Test
    public void pickReturningToRecreatedHomeScreenOpensEditor() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Uri picked = photoInLibrary(controller.get());

        findButton(controller.get(), R.string.main_library).performClick();
        ShadowActivity.IntentForResult picker = startedForResult(controller.get());
        // recreate destroys and rebuilds the activity while the picker is open. The result then
        // goes straight to the new instance with the old request code.
        MainActivity activity = controller.recreate().get();
        activity.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(picked));

        assertEditorOpenedWithUprightImage(activity);
    }

    @Test
    public void cameraPhotoOpensEditorWithUprightResizedImage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        findButton(activity, R.string.main_camera).performClick();
        ShadowActivity.IntentForResult camera = startedForResult(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera request code, distinct from the library's 291.
        assertEquals(294, camera.requestCode);
        // The camera is told where to write through EXTRA_OUTPUT. The test plays the camera by
        // writing a rotated JPEG there and returning RESULT_OK with no data.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpegTurnedRight(new File(output.getPath()));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEditorOpenedWithUprightImage(activity);
    }

    @Test
    public void pickWithoutImageShowsFailureToast() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        findButton(activity, R.string.main_library).performClick();
        ShadowActivity.IntentForResult picker = startedForResult(activity);
        // RESULT_OK, but the intent carries no data Uri.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());

        assertEquals("Failed to get image.\n\nNo image was picked", awaitToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Second case: a content Uri whose stream holds plain text, so decoding fails.
        File notAnImage = File.createTempFile("notes", ".txt");
        Files.write(notAnImage.toPath(), "not a picture".getBytes("UTF-8"));
        Uri picked = Uri.parse("content://media/external/file/9");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(notAnImage));
        findButton(activity, R.string.main_library).performClick();
        picker = startedForResult(activity);
        // Cleared so that awaitToast cannot return the first toast again.
        ShadowToast.reset();
        // As on a device, decoding a file that is no picture gives null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("Failed to get image.\n\nThe image could not be read or rewritten.", awaitToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** The activity started for a result, taken off both of Robolectric's lists of started activities. */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** A content Uri in the picture library that reads as a JPEG turned right. */
    private static Uri photoInLibrary(Activity activity) throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        writeJpegTurnedRight(photo);
        // The shadow content resolver serves this made-up content Uri from the photo file, so no
        // real media store is involved.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        return picked;
    }

    /** A 400x300 JPEG whose EXIF says it is to be turned 90 degrees clockwise. */
    private static void writeJpegTurnedRight(File file) throws Exception {
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        // Only the EXIF tag changes; the pixels stay 400x300 landscape.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    private static void assertEditorOpenedWithUprightImage(final MainActivity activity) throws Exception {
        // Returns null until the worker's result has reached the main thread and the editor has
        // been started, hence the polling.
        Intent editor = await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        Uri image = editor.getParcelableExtra("imageUri");
        // The editor gets the rewritten copy, not the picked or captured original.
        assertTrue(image.getPath().contains("/Giddyology/"));
        // Decoded at a quarter (100x75), turned upright (75x100), then scaled to 2048 on the long side.
        BufferedImage written = ImageIO.read(new File(image.getPath()));
        assertEquals(1536, written.getWidth());
        assertEquals(2048, written.getHeight());
    }

    private static String awaitToast() throws Exception {
        return await(new Callable<String>() {
            @Override
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        });
    }

    /** Runs the main looper until the image chooser's worker thread has reported back. */
    private static <T> T await(Callable<T> result) throws Exception {
        // Up to 250 rounds with 20 ms sleeps, about five seconds of real time, before failing.
        for (int i = 0; i < 250; i++) {
            // Idling runs whatever the worker posted to the main looper before the result is read.
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no result from the image chooser");
    }

    private static View findButton(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<View>();
        // Buttons are found by their visible text, so these checks do not depend on view ids.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Screen hits are read back from log output under the Tracker tag, counting the lines that
     * mention screen=Home.
     */
    private static int homeHits() {
        int hits = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.msg.contains("screen=Home")) {
                hits++;
            }
        }
        return hits;
    }
}
