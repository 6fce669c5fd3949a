/*
 * Holds only the original path, with no thumbnail paths.
 */
package com.kbeanie.imagechooser.api;

/**
 * Stand-in for the image chooser library, which is not served here: the image that was chosen, as
 * a file.
 */
public class ChosenImage {

    private final String filePathOriginal;

    public ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
