package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A list adapter over a list of objects, one simple text row per object (its toString). Subclasses
 * such as BackgroundListAdapter restyle the rows.
 */
public class ArrayAdapterBase extends ArrayAdapter<Object> {
    public ArrayAdapterBase(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }
}
