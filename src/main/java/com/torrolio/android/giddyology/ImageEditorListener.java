/*
 * Callback for passing an edited bitmap, its sender and one of these change codes.
 */
package com.torrolio.android.giddyology;

import android.graphics.Bitmap;

public interface ImageEditorListener {

    static final int NONE = 0;
    static final int EDITED = 1;
    static final int REMOVED = 2;

    void onImageChanged(Object sender, Bitmap bitmap, int change);
}
