/*
 * Shows an inflated layout of an icon image, a text label, a spacer and two background shapes, a
 * rectangle and a triangle, styled from IconSettingsModel and ColorSettingsModel values. Each
 * setter stores its value in a field and then updates the child views at once, and every
 * visibility change re-evaluates the spacer. A SettingsManager loads icon drawables from assets,
 * and the size string drives icon, triangle and font dimensions through three lookup tables. Text
 * color tints only the icon drawable present at that moment, so colors should be set after the
 * icon.
 */
package com.torrolio.android.giddyology.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrolio.android.giddyology.R;
import com.torrolio.android.giddyology.models.ColorSettingsModel;
import com.torrolio.android.giddyology.models.IconSettingsModel;
import com.torrolio.android.giddyology.models.SettingsManager;

public class GiddyologyIconView extends LinearLayout {

    private IconSettingsModel iconSettings;
    private ColorSettingsModel colorSettings;
    private String bgColor;
    private String textColor;
    private String text;
    private String size = "m";
    private ImageView iconImageView;
    private TextView labelTextView;
    private View spaceView;
    private View triangle;
    private View rectangle;

    private SettingsManager settingsManager;

    public GiddyologyIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the children directly to this view, so the
        // findViewById calls below find them and they already have layout params.
        li.inflate(R.layout.giddyologybubble, this, true);

        iconImageView = (ImageView)findViewById(R.id.iconImageView);
        labelTextView = (TextView)findViewById(R.id.labelTextView);
        spaceView = findViewById(R.id.spaceView);
        triangle = findViewById(R.id.triangle);
        rectangle = findViewById(R.id.rectangle);

        settingsManager = new SettingsManager(context);

        // Applies the default size "m": icon 32dp, triangle 20dp, font 18.
        updateSize();
    }

    public GiddyologyIconView(Context context) {
        this(context, null);
    }


    /**
     * Sets image, text and background but not the text color, so a tint applied earlier stays on
     * the replaced drawable and the new image is untinted until setTextColor or setColorSettings
     * runs again.
     */
    public void updateViewFromIconSettings(IconSettingsModel icon) {
        setIconSettings(icon);
        setText(icon.getText());
        setBgColor(icon.getBgColor());
    }

    private void updateIconImageView(String filename) {
        if (filename != null && !filename.isEmpty()) {
            iconImageView.setVisibility(VISIBLE);
            // A failed asset read gives null, which leaves the ImageView visible but empty.
            iconImageView.setImageDrawable(settingsManager.getDrawable(filename));
        } else {
            iconImageView.setVisibility(GONE);
        }
        toggleSpacerVisibility();
        iconImageView.invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Null or empty text hides the label, which can also hide the spacer.
        if (text != null && !text.isEmpty()) {
            labelTextView.setText(text);
            labelTextView.setVisibility(VISIBLE);
        } else {
            labelTextView.setVisibility(GONE);
        }
        toggleSpacerVisibility();
        invalidate();
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        int color = Color.parseColor(bgColor);
        updateBgColor(color);
    }

    public void setBgColor(ColorSettingsModel colorSettings) {
        this.bgColor = colorSettings.getBgColor();
        int color = Color.parseColor(colorSettings.getBgColor());
        // Only an alpha below 255 replaces the parsed alpha; e.g. alpha 128 keeps the parsed red,
        // green and blue at about half opacity. At 255 the string's own alpha, if it has one, is
        // kept.
        if (colorSettings.getAlpha() < 255)
            color = Color.argb(colorSettings.getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
        updateBgColor(color);
    }

    private void updateBgColor(int color) {
        // SRC mode makes both background drawables draw in exactly this color, alpha included,
        // whatever their own colors are.
        rectangle.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
        triangle.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
        invalidate();
    }

    void toggleSpacerVisibility() {
        // The spacer appears only when both icon and label are visible, so it never pads a lone
        // child.
        spaceView.setVisibility(iconImageView.getVisibility() == VISIBLE && labelTextView.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    public IconSettingsModel getIconSettings() {
        return iconSettings;
    }

    public void setIconSettings(IconSettingsModel iconSettings) {
        this.iconSettings = iconSettings;
        if (iconSettings != null)
            updateIconImageView(iconSettings.getFilename());
        else
            updateIconImageView(null);
    }

    public ColorSettingsModel getColorSettings() {
        return colorSettings;
    }

    public void setColorSettings(ColorSettingsModel colorSettings) {
        this.colorSettings = colorSettings;
        // Background first, then text color, which also tints the current icon drawable.
        setBgColor(colorSettings);
        setTextColor(colorSettings.getTextColor());
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
        labelTextView.setTextColor(Color.parseColor(textColor));
        // The icon may have no drawable (no image, or it failed to load)
        Drawable iconDrawable = iconImageView.getDrawable();
        // MULTIPLY scales each icon pixel's channels by the text color, so white areas take on
        // that color and transparent areas stay transparent.
        if (iconDrawable != null)
            iconDrawable.setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.MULTIPLY);
        invalidate();
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
        updateSize();
    }

    private void updateSize() {
        updateIconSize();
        updateTriangleSize();
        updateFontSize();
        invalidate();
    }

    private void updateFontSize() {
        // setTextSize(float) reads the value as scaled pixels (sp), so it follows the user's font
        // scale.
        labelTextView.setTextSize(getTextSize());
    }

    private void updateIconSize() {
        // Converts dp to pixels for this display; e.g. size "l" gives 48dp, which at density 2.0
        // becomes 96 pixels. The existing layout params are reused with only width and height
        // changed.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getIconSize(), getResources().getDisplayMetrics());
        
        ViewGroup.LayoutParams p = iconImageView.getLayoutParams();
        p.width = iconSize;
        p.height = iconSize;
        iconImageView.setLayoutParams(p);
    }

    private void updateTriangleSize() {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getTriangleSize(), getResources().getDisplayMetrics());
        ViewGroup.LayoutParams p = triangle.getLayoutParams();
        p.width = size;
        p.height = size;
        triangle.setLayoutParams(p);
    }


    private int getTriangleSize() {
        // toLowerCase makes the match case-insensitive, so "XL" works; a null size throws
        // NullPointerException here. Unknown strings log a warning and keep the "m" value 20.
        String sizeString = getSize().toLowerCase();
        int defaultSize = 20;
        if (sizeString.equals("xs"))
            defaultSize = 12;
        else if (sizeString.equals("s"))
            defaultSize = 16;
        else if (sizeString.equals("m"))
            defaultSize = 20;
        else if (sizeString.equals("l"))
            defaultSize = 24;
        else if (sizeString.equals("xl"))
            defaultSize = 32;
        else if (sizeString.equals("xxl"))
            defaultSize = 48;
        else
            Log.w("GiddyologyApp", String.format("WARNING: Unknown size string %s, defaulting to 'm'", sizeString));
        return defaultSize;
    }

    private int getIconSize() {
        // Same keys as the triangle table; unknown keys fall back to 32, the "m" value.
        String sizeString = getSize().toLowerCase();
        int defaultSize = 32;
        if (sizeString.equals("xs"))
            defaultSize = 16;
        else if (sizeString.equals("s"))
            defaultSize = 24;
        else if (sizeString.equals("m"))
            defaultSize = 32;
        else if (sizeString.equals("l"))
            defaultSize = 48;
        else if (sizeString.equals("xl"))
            defaultSize = 64;
        else if (sizeString.equals("xxl"))
            defaultSize = 96;
        else
            Log.w("GiddyologyApp", String.format("WARNING: Unknown size string %s, defaulting to 'm'", sizeString));
        return defaultSize;
    }

    private int getTextSize() {
        // Same keys again; unknown keys fall back to 18, the "m" value.
        String sizeString = getSize().toLowerCase();
        int defaultSize = 18;
        if (sizeString.equals("xs"))
            defaultSize = 10;
        else if (sizeString.equals("s"))
            defaultSize = 14;
        else if (sizeString.equals("m"))
            defaultSize = 18;
        else if (sizeString.equals("l"))
            defaultSize = 30;
        else if (sizeString.equals("xl"))
            defaultSize = 50;
        else if (sizeString.equals("xxl"))
            defaultSize = 70;
        else
            Log.w("GiddyologyApp", String.format("WARNING: Unknown size string %s, defaulting to 'm'", sizeString));
        return defaultSize;
    }
}
