package com.kbeanie.imagechooser.api;

/**
 * Stand-in for the image chooser library, which is not served here: told of the chosen image or
 * of why there is none. Both calls come from a worker thread.
 */
public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
