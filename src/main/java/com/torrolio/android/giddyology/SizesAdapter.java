/*
 * Adapts the size titles from SettingsManager into orange text cells. The one selected position,
 * held here, is drawn at about half background opacity with its title in upper case, and
 * setSelectedPosition redraws the cells.
 */
package com.torrolio.android.giddyology;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrolio.android.giddyology.models.SettingsManager;

public class SizesAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private SettingsManager settingsManager;
    /**
     * -1 marks no selection, as no position equals it.
     */
    private int selectedPosition = -1;

    public SizesAdapter(Context c) {
        context = c;
        layoutInflater = LayoutInflater.from(context);
        settingsManager = new SettingsManager(c);
    }

    @Override
    public int getCount() {
        return settingsManager.getSizesCount();
    }

    @Override
    public Object getItem(int i) {
        return settingsManager.getSizeAtPosition(i);
    }

    @Override
    public long getItemId(int i) {
        // Sizes are plain strings, so the position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        String sizeTitle = settingsManager.getSizeAtPosition(i);
        boolean selected = i == getSelectedPosition();
        View layout = convertView;
        if (layout == null) {
            FrameLayout frameLayout = new FrameLayout(context);
            // With a root given, inflate returns that FrameLayout, so the caption lookup searches
            // inside it.
            layout = layoutInflater.inflate(R.layout.sizecell, frameLayout);
        }

        TextView textView = (TextView)layout.findViewById(R.id.caption);
        ColorDrawable bgColor = new ColorDrawable(context.getResources().getColor(R.color.giddyologyOrange));
        if (selected) {
            // Alpha 0x80 is 128 of 255, so an opaque colour drops to about half.
            bgColor.setAlpha(0x80);
        }
        layout.setBackground(bgColor);
        // Example: a selected "medium" shows as "MEDIUM", while unselected titles show as stored.
        textView.setText(selected ? sizeTitle.toUpperCase() : sizeTitle);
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
