/*
 * Adapter for a grid of colors drawn from SettingsManager. Each cell shows the color as its
 * background, with a caption in the color's text color, and marks an indicator when the color is
 * partly transparent. The cell at the selected position gets a half-transparent background and an
 * uppercase caption.
 */
package com.torrolio.android.giddyology;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrolio.android.giddyology.models.ColorSettingsModel;
import com.torrolio.android.giddyology.models.SettingsManager;

public class ColorsAdapter extends BaseAdapter {
    private Context context;
    /**
     * -1 means no cell is selected.
     */
    private int selectedPosition = -1;
    private LayoutInflater layoutInflater;
    private String defaultText;
    private SettingsManager settingsManager;

    public ColorsAdapter(Context c) {
        this.context = c;
        this.layoutInflater = LayoutInflater.from(context);

        defaultText = context.getResources().getString(R.string.iconcell_text);

        settingsManager = new SettingsManager(c);
    }

    public int getCount() {
        return settingsManager.getColorsCount();
    }

    public Object getItem(int position) {
        return settingsManager.getColorAtPosition(position);
    }

    /**
     * The id is the color's resource id, not its position.
     */
    public long getItemId(int position) {
        return settingsManager.getColorAtPosition(position).getResourceId();
    }

    // create a cell view for each color referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorSettingsModel model = settingsManager.getColorAtPosition(position);
        boolean isSelected = (position == getSelectedPosition());

        View cellView = convertView;

        // Reuses convertView when given one. Inflating with frameLayout as the root attaches the
        // layout to it and returns the frame itself.
        if (cellView == null) {
            FrameLayout frameLayout = new FrameLayout(context);
            cellView = layoutInflater.inflate(R.layout.colorcell, frameLayout);
        }

        // initialize our controls
        TextView captionView = (TextView)cellView.findViewById(R.id.caption);
        ImageView alphaIndicatorImageView = (ImageView)cellView.findViewById(R.id.alphaIndicator);

        // set our colors and display text
        ColorDrawable backgroundImage = new ColorDrawable(Color.parseColor(model.getBgColor()));
        if (isSelected) {
            backgroundImage.setAlpha(128);
        }
        cellView.setBackground(backgroundImage);
        captionView.setTextColor(Color.parseColor(model.getTextColor()));
        captionView.setText(isSelected ? defaultText.toUpperCase() : defaultText);
        // Any alpha below 255 shows the indicator, more opaque the more transparent the color is,
        // e.g. alpha 55 gives (255 - 55) / 2 = 100.
        if (model.getAlpha() < 255) {
            alphaIndicatorImageView.setVisibility(View.VISIBLE);
            // the indicator's alpha is capped at half of 255
            alphaIndicatorImageView.setImageAlpha((255 - model.getAlpha()) / 2);
         } else {
            alphaIndicatorImageView.setVisibility(View.GONE);
        }
        return cellView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * notifyDataSetChanged redraws the cells, so the old cell loses its mark and the new one gains
     * it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
