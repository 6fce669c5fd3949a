/*
 * Holds one color choice parsed from a string array: a background color string, a text color
 * string and an alpha value, kept with the resource id of that array.
 */
package com.torrolio.android.giddyology.models;

public class ColorSettingsModel extends AbstractResourceModel {
    private String bgColor;
    private String textColor;
    private int alpha;

    public ColorSettingsModel(int resourceId, String[] colorSettings) {
        super(resourceId);
        setBgColor(colorSettings[0]);
        setTextColor(colorSettings[1]);
        // Entries 0 and 1 must exist; a third entry is parsed as the alpha (non-numeric text
        // throws NumberFormatException), and with only two entries the alpha is 255, fully opaque.
        if (colorSettings.length > 2)
            setAlpha(Integer.parseInt(colorSettings[2]));
        else
            setAlpha(255);
    }

    public String getBgColor() {
        return bgColor;
    }

    void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getAlpha() {
        return alpha;
    }

    void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
