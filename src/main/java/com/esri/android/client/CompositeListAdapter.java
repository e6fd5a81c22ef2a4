/*
 * Flattens several child adapters into one list in which each section starts with a header row
 * showing its title. Sections keep insertion order in a LinkedHashMap, and headerAdapter holds the
 * titles in that same order. Every positional method walks the sections the same way, subtracting
 * each section's size (its child count plus one header) until the position lands inside a section.
 */
package com.esri.android.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CompositeListAdapter extends BaseAdapter {  
    /**
     * Maps each section title to its child adapter, so two sections cannot share a title.
     */
    Map sections = new LinkedHashMap();
    
    ArrayAdapter headerAdapter;
    
    private Context context;
    
    public CompositeListAdapter(final Context ctx) {
        super();
        this.context = ctx;
        this.headerAdapter = new ArrayAdapter(this.context,
            R.layout.maplayers_header, R.id.maplayers_header_title);
    }
    
    // adds a section with its header title
    void addSection(final String title, final BaseAdapter adapter) {
        // Adding a title that is already present replaces its adapter in place, yet headerAdapter
        // gains the title a second time.
        this.sections.put(title, adapter);
        this.headerAdapter.add(title);
    }
    
    @Override
    // refer to android.widget.Adapter interface doc
    public final int getCount() {
        // Example: sections holding 3 and 2 items give (1 + 3) + (1 + 2) = 7 rows.
        int total = 0;
        for (Iterator iter = this.sections.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            total++; // add one for the section header
            final BaseAdapter child = (BaseAdapter) entry.getValue();
            total += child.getCount(); // add count for child
        }
        return total;
    }
    
    @Override
    // refer to android.widget.Adapter interface doc
    public final Object getItem(final int position) {
        // Example with sections of 3 and 2 items: position 0 returns the first title, 1 to 3 its
        // items 0 to 2, 4 the second title, 5 and 6 its items, and 7 or more null.
        int index = position;
        Object item = null;
        for (Iterator iter = this.sections.keySet().iterator(); iter.hasNext();) {
            final String key = (String) iter.next();
            final BaseAdapter adapter = (BaseAdapter) this.sections.get(key);
            final int size = adapter.getCount() + 1;
            if (index == 0) {
                return key;
            }
            if (index < size) {
                return adapter.getItem(index - 1);
            }
            index -= size;
        } // iterate over section number
        return item;
    }
    
    @Override
    // refer to android.widget.Adapter interface doc
    public final long getItemId(final int position) {
        return position;
    }
    
    @Override
    public final int getItemViewType(final int position) {
        // View type 0 is kept for headers, and each section's own types are shifted by 1 plus the
        // view type counts of all sections before it.
        int type = 1;
        int i = position;
        for (Iterator iter = this.sections.values().iterator(); iter.hasNext();) {
            final BaseAdapter adapter = (BaseAdapter) iter.next();
            final int size = adapter.getCount() + 1;
            if (i == 0) {
                return 0;
            }
            if (i < size) {
                // Base map rows always get type 1, whatever their adapter reports.
                if (adapter instanceof MapLayersAdapter && ((MapLayersAdapter) adapter).isBaseMap) {
                    return 1;
                }
                return type + adapter.getItemViewType(i - 1);
            }
            i -= size;
            type += adapter.getViewTypeCount();
        } // iterate over section entries
        return -1;
    }
    
    @Override
    public final int getViewTypeCount() {
        // Counts one type for headers plus each child's count; a child that does not override
        // getViewTypeCount reports BaseAdapter's default of 1.
        int total = 1;
        for (Iterator iter = this.sections.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            total += ((BaseAdapter) entry.getValue()).getViewTypeCount();
        }
        return total;
    }

    @Override
    public final boolean isEnabled(final int position) {
        // Rows typed 0 (the headers) or 1 (which includes every base map row) cannot be selected.
        return (getItemViewType(position) != 0) && (1 != getItemViewType(position));
    }

    @Override
    // refer to android.widget.Adapter interface doc
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // index counts the sections already passed, which matches the header's position in
        // headerAdapter.
        int index = 0;
        int j = position;
        for (Iterator iter = this.sections.values().iterator(); iter.hasNext();) {
            BaseAdapter child = (BaseAdapter) iter.next();
            final int size = child.getCount() + 1;
            if (j == 0) {
                return this.headerAdapter.getView(index, convertView, parent);
            }
            if (j < size) {
                return child.getView(j - 1, convertView, parent);
            }
            index++;
            j -= size;
        } // iterate over sections
        return null;
    }
}
