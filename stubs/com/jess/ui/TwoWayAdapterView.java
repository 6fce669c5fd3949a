/*
 * Declared as an interface here; the library's is an abstract ViewGroup class.
 */
package com.jess.ui;

import android.view.View;
import android.widget.Adapter;

/**
 * Stand-in for the two-way grid library, which is not served here: the listeners of a view that
 * shows an adapter's items, implemented by TwoWayGridView.
 */
public interface TwoWayAdapterView<T extends Adapter> {

    interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }

    interface OnItemLongClickListener {
        boolean onItemLongClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }
}
