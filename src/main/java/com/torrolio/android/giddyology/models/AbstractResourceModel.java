/*
 * Stores the resource id it is built with and returns it unchanged; with no setter, the id stays
 * fixed for the model's lifetime.
 */
package com.torrolio.android.giddyology.models;

/**
 * A model read from a string-array resource; the resource id identifies it in the icons and colors
 * arrays and travels between screens as an intent extra.
 */
public abstract class AbstractResourceModel {
    private int resourceId;

    public AbstractResourceModel(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
