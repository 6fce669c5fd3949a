/*
 * Wraps the platform GridView's listeners so that they receive the grid itself; unlike the library
 * grid, it scrolls only vertically and ignores the library's orientation attributes.
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Stand-in for the two-way grid library, which is not served here: the platform grid, which shows
 * the adapter's cells, redraws on the adapter's change and scrolls to a selection, reporting taps
 * and long-presses to the grid's own listeners.
 */
public class TwoWayGridView extends GridView implements TwoWayAdapterView<ListAdapter> {

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final TwoWayAdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(TwoWayGridView.this, view, position, id);
            }
        });
    }

    public void setOnItemLongClickListener(final TwoWayAdapterView.OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return listener.onItemLongClick(TwoWayGridView.this, view, position, id);
            }
        });
    }
}
