/*
 * Drives EditorActivity under Robolectric. The setup opens a 2048x1536 JPEG through the imageUri
 * extra. Tests then tap or drag strip icons onto the photo, move them, open EditIconActivity for
 * one icon and replay its result, and save or share the picture. After each step they inspect the
 * icon views in the image container. A re-render shows up as editor.bitmap being replaced by a new
 * object. The main looper is idled by hand after each interaction so that posted work has run
 * before the asserts.
 */
package com.torrolio.android.giddyology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.jess.ui.TwoWayGridView;
import com.torrolio.android.giddyology.views.GiddyologyIconView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * Cell positions in the icon strip. SUN's cell shows an image, LOL's cell shows a caption
     * reading LOL, and HEART maps to the icon_heart entry.
     */
    private static final int SUN = 0;
    private static final int HEART = 1;
    private static final int LOL = 3;

    private EditorActivity editor;
    private ViewGroup container;
    private TwoWayGridView strip;
    /**
     * The request captured by openEditScreen. deliver replays the result against this intent, so
     * every deliver must follow an openEditScreen.
     */
    private ShadowActivity.IntentForResult edit;

    /** The editor as MainActivity opens it: the photo's path as the imageUri extra. */
    @Before
    public void openPhoto() throws Exception {
        // The photo's pixel size matters: the preview width checked below is derived from the 2048
        // width.
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Parsing a bare file path gives a Uri with no scheme, and its getPath is the file path
        // again.
        Intent intent = new Intent().putExtra("imageUri", Uri.parse(photo.getPath()));
        // setup runs the whole start-up sequence up to visible, so the layout exists before views
        // are looked up.
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Runs the work posted during start-up before the container and strip are read.
        idle();
        container = (ViewGroup) editor.findViewById(R.id.imageContainer);
        strip = (TwoWayGridView) editor.findViewById(R.id.iconsGridView);
    }

    @Test
    public void editorShowsPhotoStripAndBannerAndRendersPicture() {
        ImageView preview = (ImageView) editor.findViewById(R.id.imageView);
        // 512 is a quarter of the photo's 2048-pixel width.
        assertEquals(512, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        // The strip has one cell for each entry of the icons array.
        assertEquals(editor.getResources().obtainTypedArray(R.array.icons).length(), strip.getChildCount());
        assertEquals(View.VISIBLE, strip.getChildAt(SUN).findViewById(R.id.addIconImageView).getVisibility());
        TextView lol = (TextView) strip.getChildAt(LOL).findViewById(R.id.caption);
        assertEquals(View.VISIBLE, lol.getVisibility());
        assertEquals("LOL", lol.getText().toString());
        assertTrue(editor.findViewById(R.id.adView) instanceof AdView);

        // The rendered bitmap takes the laid-out container's size, not the photo's 2048x1536.
        assertTrue(container.getWidth() > 0 && container.getHeight() > 0);
        assertEquals(container.getWidth(), editor.bitmap.getWidth());
        assertEquals(container.getHeight(), editor.bitmap.getHeight());
    }

    @Test
    public void tappedIconsLandCentredInTheirDefaultColours() {
        Bitmap before = editor.bitmap;
        GiddyologyIconView picture = tapStripCell(SUN);
        assertEquals(R.array.orange, picture.getColorSettings().getResourceId());
        assertCentredAt(picture, container.getWidth() / 2, container.getHeight() / 2);
        // A new bitmap object proves the tap triggered a re-render; assertNotSame compares
        // identity, not pixels.
        assertNotSame(before, editor.bitmap);

        GiddyologyIconView text = tapStripCell(LOL);
        assertEquals(R.array.black, text.getColorSettings().getResourceId());
        assertEquals("LOL", text.getText());
        // Three children: the one non-icon child seen after removal, plus the SUN and LOL icons.
        assertEquals(3, container.getChildCount());
    }

    @Test
    public void iconDraggedFromStripLandsAtDropPoint() {
        // A drag from the strip. The press is held for one second of looper time so the drag can
        // start before its clip data is read.
        View cell = strip.getChildAt(HEART);
        int[] at = windowLocation(cell);
        touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric keeps the clip data of the most recently started drag.
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        // The local state is read from the view root's private field by reflection, so the
        // synthetic events carry the same object the drag was started with.
        Object localState = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(View.class, cell, "getViewRootImpl"), "mLocalDragState");

        View root = editor.getWindow().getDecorView();
        DragEventBuilder otherDrag = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(ClipData.newPlainText("other", "1").getDescription()).setLocalState(localState);
        // A drag with a different plain-text clip description is refused at DRAG_STARTED even
        // though its local state matches. Only the strip's own clip is accepted.
        assertFalse(root.dispatchDragEvent(otherDrag.build()));
        assertTrue(root.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, clip, localState, 0, 0)));
        // The drop point is 60,80 inside the container, given in window coordinates. The centre
        // check below works in the container's own coordinates.
        int[] photo = windowLocation(container);
        assertTrue(root.dispatchDragEvent(drag(DragEvent.ACTION_DROP, clip, localState, photo[0] + 60, photo[1] + 80)));
        idle();

        GiddyologyIconView icon = lastIcon();
        assertEquals(R.array.icon_heart, icon.getIconSettings().getResourceId());
        assertCentredAt(icon, 60, 80);
    }

    @Test
    public void placedIconFollowsQuickFingerAndRendersOnRelease() {
        GiddyologyIconView icon = tapStripCell(SUN);
        // Moving the finger 30 right and 20 down from the press shifts the icon's x by exactly 30,
        // so the icon follows the finger without a long press.
        float x = icon.getX();
        int[] at = windowLocation(icon);
        touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        touch(MotionEvent.ACTION_MOVE, at[0] + 35, at[1] + 25);
        assertEquals(x + 30, icon.getX(), 0.01);

        Bitmap before = editor.bitmap;
        // On release the picture is re-rendered. Because the finger moved, no edit screen is
        // started, which the null check confirms.
        touch(MotionEvent.ACTION_UP, at[0] + 35, at[1] + 25);
        idle();
        assertNotSame(before, editor.bitmap);
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void editScreenShowsIconAndSaveChangesIt() {
        GiddyologyIconView icon = tapStripCell(SUN);
        EditIconActivity screen = openEditScreen(icon);
        // The edit screen opens with the icon's current choices selected: SUN's icon cell, colour
        // 0 (the orange that SUN received) and size cell 2.
        assertEquals(SUN, selectedPosition(screen, R.id.iconsGridView));
        assertEquals(0, selectedPosition(screen, R.id.colorsGridView));
        assertEquals(2, selectedPosition(screen, R.id.sizesGridView));
        TwoWayGridView colours = (TwoWayGridView) screen.findViewById(R.id.colorsGridView);
        // The alpha indicator shows on colour cell 5 but is hidden on cell 0.
        assertEquals(View.VISIBLE, colours.getChildAt(5).findViewById(R.id.alphaIndicator).getVisibility());
        assertEquals(View.GONE, colours.getChildAt(0).findViewById(R.id.alphaIndicator).getVisibility());

        ((EditText) screen.findViewById(R.id.editText)).setText("Hi!");
        tapCell(screen, R.id.iconsGridView, HEART);
        // After the result is delivered, colour cell 3 should arrive as blue and size cell 4 as
        // "xl".
        tapCell(screen, R.id.colorsGridView, 3);
        tapCell(screen, R.id.sizesGridView, 4);
        assertEquals(3, selectedPosition(screen, R.id.colorsGridView));
        Bitmap before = editor.bitmap;
        // Save finishes the screen. After deliver, the same icon view is updated in place rather
        // than replaced.
        shadowOf(screen).clickMenuItem(R.id.edit_icon_save);
        deliver(screen);

        assertEquals("Hi!", icon.getText());
        assertEquals(R.array.icon_heart, icon.getIconSettings().getResourceId());
        assertEquals(R.array.blue, icon.getColorSettings().getResourceId());
        assertEquals("xl", icon.getSize());
        assertNotSame(before, editor.bitmap);
    }

    @Test
    public void backAndUpArrowLeaveIconAsItWas() {
        GiddyologyIconView icon = tapStripCell(LOL);
        EditIconActivity screen = openEditScreen(icon);
        EditText text = (EditText) screen.findViewById(R.id.editText);
        assertEquals("LOL", text.getText().toString());
        text.setText("changed");
        // Back finishes the screen without applying the typed text, so the icon keeps LOL.
        screen.onBackPressed();
        deliver(screen);
        assertEquals("LOL", icon.getText());

        screen = openEditScreen(icon);
        // The up arrow is shown in the action bar, and choosing it finishes the screen just as
        // Back does, again discarding the edit.
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ((EditText) screen.findViewById(R.id.editText)).setText("changed");
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        deliver(screen);
        assertEquals("LOL", icon.getText());
        // The icon was neither replaced nor re-added: the same view is still the container's last
        // child.
        assertSame(icon, lastIcon());
    }

    @Test
    public void removeTakesIconOffPhoto() {
        GiddyologyIconView icon = tapStripCell(SUN);
        EditIconActivity screen = openEditScreen(icon);
        Bitmap before = editor.bitmap;
        shadowOf(screen).clickMenuItem(R.id.edit_icon_remove);
        deliver(screen);

        // Only the non-icon child is left, and the detached icon has no parent.
        assertEquals(1, container.getChildCount());
        assertEquals(null, icon.getParent());
        assertNotSame(before, editor.bitmap);
    }

    @Test
    public void saveToLibraryWritesPictureAndAsksMediaScanner() throws Exception {
        tapStripCell(SUN);
        // The save runs within the menu click: the toast and broadcast are checked without idling
        // the looper.
        shadowOf(editor).clickMenuItem(R.id.editor_menu_save_to_library);

        assertEquals(editor.getString(R.string.share_savetolibrary_success), ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(editor.getApplication()).getBroadcastIntents();
        // The newest broadcast is the scan request, and its data Uri points at the written JPEG.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertRenderedPictureWritten(scan.getData());

        // A second save writes a different file, because each save takes a freshly generated file
        // name.
        shadowOf(editor).clickMenuItem(R.id.editor_menu_save_to_library);
        broadcasts = shadowOf(editor.getApplication()).getBroadcastIntents();
        assertNotEquals(scan.getData(), broadcasts.get(broadcasts.size() - 1).getData());
    }

    @Test
    public void saveToLibraryWithoutPictureShowsError() {
        // Built without the imageUri extra, this editor has nothing to save, so the error toast
        // appears.
        EditorActivity empty = Robolectric.buildActivity(EditorActivity.class, new Intent()).setup().get();
        shadowOf(empty).clickMenuItem(R.id.editor_menu_save_to_library);
        assertEquals(empty.getString(R.string.share_savetolibrary_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersPictureThroughChooser() throws Exception {
        tapStripCell(LOL);
        shadowOf(editor).clickMenuItem(R.id.editor_menu_share);

        // The share item starts a chooser wrapping ACTION_SEND, and the intent's EXTRA_STREAM
        // names the written file.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("#giddyology", send.getStringExtra(Intent.EXTRA_TEXT));
        assertRenderedPictureWritten((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void assertRenderedPictureWritten(Uri uri) throws Exception {
        File file = new File(uri.getPath());
        // The file must lie in the Giddyology folder and decode to exactly editor.bitmap's size.
        assertTrue(file.getParent().endsWith("Giddyology"));
        BufferedImage written = ImageIO.read(file);
        assertEquals(editor.bitmap.getWidth(), written.getWidth());
        assertEquals(editor.bitmap.getHeight(), written.getHeight());
    }

    private GiddyologyIconView tapStripCell(int position) {
        // Simulates a tap on the strip cell. The new icon is expected to be appended as the
        // container's last child, which lastIcon returns.
        strip.performItemClick(strip.getChildAt(position), position, strip.getItemIdAtPosition(position));
        idle();
        return lastIcon();
    }

    private GiddyologyIconView lastIcon() {
        return (GiddyologyIconView) container.getChildAt(container.getChildCount() - 1);
    }

    /** A short tap on a placed icon, which starts the edit screen for a result. */
    private EditIconActivity openEditScreen(View icon) {
        int[] at = windowLocation(icon);
        touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        touch(MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        idle();
        // Robolectric records the launch in two queues. Both are consumed so later null checks
        // only see newer launches.
        shadowOf(editor).getNextStartedActivity();
        edit = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditIconActivity.class.getName(), edit.intent.getComponent().getClassName());
        // Robolectric does not start the target activity itself, so the edit screen is built here
        // from the captured intent.
        EditIconActivity screen = Robolectric.buildActivity(EditIconActivity.class, edit.intent).setup().get();
        idle();
        return screen;
    }

    /** Hands the edit screen's result back to the editor, as Android does when the screen finishes. */
    private void deliver(Activity screen) {
        assertTrue(screen.isFinishing());
        // Only a finishing screen has its final result. Its code and data are replayed into the
        // editor's onActivityResult under the original request intent.
        shadowOf(editor).receiveResult(edit.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static void tapCell(Activity screen, int gridId, int position) {
        TwoWayGridView grid = (TwoWayGridView) screen.findViewById(gridId);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    private static int selectedPosition(Activity screen, int gridId) {
        Object adapter = ((TwoWayGridView) screen.findViewById(gridId)).getAdapter();
        // The selection is read by method name through reflection, so the test does not need the
        // adapter's class.
        return (Integer) ReflectionHelpers.callInstanceMethod(adapter, "getSelectedPosition");
    }

    private static void assertCentredAt(View icon, float x, float y) {
        assertNotEquals(0, icon.getWidth());
        // Centre within 1 pixel, in parent coordinates. The nonzero-width check above ensures the
        // icon was measured, or x alone would pass.
        assertEquals(x, icon.getX() + icon.getWidth() / 2f, 1);
        assertEquals(y, icon.getY() + icon.getHeight() / 2f, 1);
    }

    private static DragEvent drag(int action, ClipData clip, Object localState, float x, float y) {
        return DragEventBuilder.newBuilder().setAction(action).setClipData(clip).setClipDescription(clip.getDescription())
                .setLocalState(localState).setX(x).setY(y).build();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event goes through the decor view, so normal dispatch reaches whatever view lies at
        // x,y in window coordinates. Down time and event time are both the current uptime.
        editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static int[] windowLocation(View view) {
        int[] location = new int[2];
        // Window coordinates are what the decor view expects for touch and drag positions.
        view.getLocationInWindow(location);
        return location;
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
