/*
 * Holds one icon choice parsed from a string array: an asset filename, an optional label text and
 * a background color picked only by whether a filename is present.
 */
package com.torrolio.android.giddyology.models;

public class IconSettingsModel extends AbstractResourceModel {
    private String filename;
    private String bgColor = "ff9900";
    private String text = "";

    public IconSettingsModel(int resourceId) {
        super(resourceId);
    }

    public IconSettingsModel(int resourceId, String[] iconSettings) {
        this(resourceId);
        setFilename(iconSettings[0]);
        if (iconSettings.length > 1)
            setText(iconSettings[1]);
        // This replaces the field default: an empty entry 0 selects one color and any filename the
        // other. With no entry 1 the text stays empty rather than null.
        setBgColor(iconSettings[0].isEmpty() ? "#000000" : "#ff7000");
    }

    public String getFilename() {
        return filename;
    }

    void setFilename(String value) {
        this.filename = value;
    }

    public String getText() {
        return text;
    }

    void setText(String text) {
        this.text = text;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public boolean hasImage() {
        return filename != null && !filename.isEmpty();
    }
}
