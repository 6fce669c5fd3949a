/*
 * Shows the editor for an image whose URI arrives in the launching intent. The URI goes to the
 * icons fragment, and the activity keeps the last bitmap reported back through onImageChanged. Its
 * two action bar items hand that bitmap to ShareService to save or share it. The bitmap field is
 * set only by onImageChanged, so both actions pass null until a change has been reported.
 */
package com.torrolio.android.giddyology;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.torrolio.android.giddyology.services.ShareService;

public class EditorActivity extends ActionBarActivity implements ImageEditorListener {


    /**
     * Set from the "imageUri" extra, which MainActivity fills with the URI of the rewritten image
     * file.
     */
    Uri mImageUri;
    Bitmap bitmap;
    AddIconsFragment addIconsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        mImageUri = getIntent().getParcelableExtra("imageUri");

        // The fragment comes from the layout set above, so this lookup must follow setContentView;
        // a layout without this id gives null and the next call fails.
        addIconsFragment = (AddIconsFragment)getSupportFragmentManager().findFragmentById(R.id.addIconsFragment);
        addIconsFragment.setImageUrl(mImageUri);
    }

    private void rotateBitmap(Uri imageUri) {

        try {

            ExifInterface ei = new ExifInterface(imageUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {

                default:
                    Log.v("", "Exif orientation: " + orientation);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = true;

        // Returns true for the two editor items; any other id is left to the superclass, and its
        // answer is returned.
        switch (item.getItemId()) {
            case R.id.editor_menu_save_to_library:
                saveToLibrary();
                break;
            case R.id.editor_menu_share:
                share();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onImageChanged(Object sender, Bitmap bitmap, int change) {
        // The sender and change code are ignored; only the newest bitmap is kept for save and
        // share.
        this.bitmap = bitmap;
    }

    private void saveToLibrary() {
        // A fresh ShareService is made for each action, and the toast reports its boolean result.
        ShareService shareService = new ShareService(this);
        if (shareService.saveToLibrary(bitmap)) {
            Toast.makeText(this, R.string.share_savetolibrary_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.share_savetolibrary_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void share() {
        ShareService shareService = new ShareService(this);
        if (!shareService.shareWithIntent(bitmap)) {
            Toast.makeText(this, R.string.share_savetolibrary_error, Toast.LENGTH_SHORT).show();
        }
    }

}
