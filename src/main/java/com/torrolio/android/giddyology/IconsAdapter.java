/*
 * Adapts the icon list held by SettingsManager into cells that show either an icon image or a text
 * caption over the icon's own background colour. Counts, items and drawables are read from
 * SettingsManager on every call rather than cached. One selected position, held here, is drawn
 * with its background at about half opacity, and setSelectedPosition redraws the visible cells.
 */
package com.torrolio.android.giddyology;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrolio.android.giddyology.models.IconSettingsModel;
import com.torrolio.android.giddyology.models.SettingsManager;

public class IconsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private SettingsManager settingsManager;
    /**
     * -1 marks no selection, as no position equals it.
     */
    private int selectedPosition = -1;

    public IconsAdapter(Context c) {
        context = c;
        layoutInflater = LayoutInflater.from(context);
        settingsManager = new SettingsManager(c);
    }

    @Override
    public int getCount() {
        return settingsManager.getIconsCount();
    }

    @Override
    public Object getItem(int position) {
        return settingsManager.getIconAtPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the icon's resource id, not its position.
        return settingsManager.getIconAtPosition(position).getResourceId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconSettingsModel iconSettings = settingsManager.getIconAtPosition(position);
        View layout = convertView;

        if (layout == null) {
            FrameLayout frameLayout = new FrameLayout(context);
            // With a root given, inflate attaches the cell to it and returns the FrameLayout
            // itself, so the cell is that wrapper and the lookups below search inside it.
            layout = layoutInflater.inflate(R.layout.iconcell, frameLayout);
        }

        TextView textView = (TextView)layout.findViewById(R.id.caption);
        ImageView imageView = (ImageView)layout.findViewById(R.id.addIconImageView);
        ImageView lockImageView = (ImageView)layout.findViewById(R.id.addIconLockIcon);

        lockImageView.setVisibility(View.GONE);

        if (iconSettings.hasImage()) {
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }

        // The caption text is set even when it is hidden, so a recycled cell never carries a stale
        // caption.
        textView.setText(iconSettings.getText());
        Drawable drawable = settingsManager.getDrawable(position);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }

        // Color.parseColor throws on a string it cannot read. Alpha 0x80 is 128 of 255, so an
        // opaque colour drops to about half opacity for the selected cell.
        ColorDrawable bgColor = new ColorDrawable(Color.parseColor(iconSettings.getBgColor()));
        if (position == getSelectedPosition()) {
            bgColor.setAlpha(0x80);
        }
        layout.setBackground(bgColor);
        return layout;
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
