/*
 * Hosts ShareImageFragment in MainActivity and walks it through preview, save and share. A
 * 2048x1536 JPEG passed by file Uri shows as a 256-pixel-wide preview and logs a Share screen hit.
 * Each button writes a 256-wide JPEG: save announces it to the media scanner, and share offers it
 * through an ACTION_SEND chooser. A fragment made without newInstance has no image, and its share
 * button shows the save error toast.
 */
package com.torrolio.android.giddyology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ShareImageFragmentTest {

    @Test
    public void shareScreenShowsPreviewThenSavesAndShares() throws Exception {
        File photo = File.createTempFile("edited", ".jpg");
        ImageIO.write(new BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareImageFragment fragment = ShareImageFragment.newInstance(Uri.fromFile(photo));
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View screen = fragment.getView();

        ImageView preview = (ImageView) screen.findViewById(R.id.imageView);
        // 256 is one eighth of the 2048-pixel source width.
        assertEquals(256, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        // The newest Tracker log entry must be the Share screen hit.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(ShadowLog.getLogsForTag("Tracker").size() - 1).msg.contains("screen=Share"));

        screen.findViewById(R.id.button_save_to_library).performClick();
        assertEquals(host.getString(R.string.share_savetolibrary_success), ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(host.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The saved file has the same 256 width, not the source's 2048.
        assertEquals(256, ImageIO.read(new File(scan.getData().getPath())).getWidth());

        screen.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(256, ImageIO.read(new File(shared.getPath())).getWidth());

        // Built with the bare constructor, so there is no image Uri. Share then fails and shows
        // the error text that save also uses.
        ShareImageFragment empty = new ShareImageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, empty).commitNow();
        empty.getView().findViewById(R.id.button_share).performClick();
        assertEquals(host.getString(R.string.share_savetolibrary_error), ShadowToast.getTextOfLatestToast());
    }
}
