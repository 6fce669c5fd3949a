/*
 * Resolves the icon, color and size choices from app resources. The constructor loads three typed
 * arrays: icons and colors hold resource ids, each naming a string array that becomes an
 * IconSettingsModel or ColorSettingsModel, while sizes hold plain strings. Callers move between
 * list positions and resource ids with the position and at-position methods, and icon images are
 * read from the assets folder as Drawables.
 */
package com.torrolio.android.giddyology.models;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.torrolio.android.giddyology.R;

import java.io.IOException;
import java.io.InputStream;

public class SettingsManager {
    private Context mContext;
    private TypedArray iconsArray;
    private TypedArray colorsArray;
    private TypedArray sizesArray;

    private AssetManager mAssetManager;

    public SettingsManager(Context c) {
        mContext = c;
        mAssetManager = mContext.getAssets();
        Resources res = c.getResources();
        iconsArray = res.obtainTypedArray(R.array.icons);
        colorsArray = res.obtainTypedArray(R.array.colors);
        sizesArray = res.obtainTypedArray(R.array.sizes);
    }

    public int getIconsCount() {
        return iconsArray.length();
    }

    public int getColorsCount() {
        return colorsArray.length();
    }

    public int getSizesCount() {
        return sizesArray.length();
    }

    public int getPositionForIconResourceId(int resourceId) {
        return getPositionForResourceId(iconsArray, resourceId);
    }

    public IconSettingsModel getIconAtPosition(int position) {
        // A slot that holds no resource id yields -1, which getStringArray then rejects with
        // Resources.NotFoundException.
        int resourceId = iconsArray.getResourceId(position, -1);
        return getIconForResourceId(resourceId);

    }

    public IconSettingsModel getIconForResourceId(int resourceId) {
        Resources res = mContext.getResources();
        String[] iconSettings = res.getStringArray(resourceId);
        return new IconSettingsModel(resourceId, iconSettings);
    }

    public int getPositionForColorResourceId(int resourceId) {
        return getPositionForResourceId(colorsArray, resourceId);
    }

    public ColorSettingsModel getColorAtPosition(int position) {
        int resourceId = colorsArray.getResourceId(position, -1);
        return getColorForResourceId(resourceId);
    }

    public ColorSettingsModel getColorForResourceId(int resourceId) {
        Resources res = mContext.getResources();
        String[] colorSettings = res.getStringArray(resourceId);
        return new ColorSettingsModel(resourceId, colorSettings);
    }

    /**
     * Both defaults are loaded by id, so they need not appear in the colors list;
     * getPositionForColorResourceId throws for one that does not.
     */
    public ColorSettingsModel getDefaultColorForIcon() {
        return getColorForResourceId(R.array.orange);
    }

    public ColorSettingsModel getDefaultColorForText() {
        return getColorForResourceId(R.array.black);
    }

    public int getPositionForSize(String size) {
        for (int i = 0; i < sizesArray.length(); ++i) {
            String item = sizesArray.getString(i);
            if (item.equals(size))
                return i;
        }
        // An unknown size ends in StringIndexOutOfBoundsException, not a resources exception, so
        // callers must catch that type.
        throw new StringIndexOutOfBoundsException("Failed to get size");
    }

    public String getSizeAtPosition(int position) {
        return sizesArray.getString(position);
    }

    public Drawable getDrawable(int position) {
        IconSettingsModel icon = getIconAtPosition(position);
        String filename = icon.getFilename();
        // An icon with an empty or null filename gives null without touching the assets.
        return filename != null && !filename.isEmpty() ? getDrawable(icon.getFilename()) : null;
    }


    public Drawable getDrawable(IconSettingsModel icon) {
        // Unlike the position overload, the filename goes straight to the asset lookup with no
        // empty check.
        return getDrawable(icon.getFilename());
    }

    public Drawable getDrawable(String filename) {
        Drawable drawable = null;
        try {
            // The stream is closed in finally even if decoding throws; an IOException is logged
            // and the drawable decoded so far, possibly null, is returned.
            InputStream stream = mAssetManager.open(filename);
            try {
                drawable = Drawable.createFromStream(stream, null);
            } finally {
                stream.close();
            }
        } catch (IOException ex) {
            Log.e("GiddyologyApp", "Failed to get drawable", ex);
        }
        return drawable;
    }

    private int getPositionForResourceId(TypedArray array, int resourceId) {
        // Linear scan; slots with no id read as -1, and a miss throws NotFoundException.
        for (int i = 0; i < array.length(); ++i) {
            int id = array.getResourceId(i, -1);
            if (id == resourceId)
                return i;
        }
        throw new Resources.NotFoundException("resourceId");
    }
}
