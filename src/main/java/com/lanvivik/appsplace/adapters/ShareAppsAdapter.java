/*
 * Lays out named sections as one flat list, where every section contributes a header row and then
 * the rows of its own adapter. Each position lookup walks the sections in the order they were
 * added, subtracting a section's span (its rows plus the header) until the position lands inside
 * one. View types are numbered globally, with 0 for headers and a separate range for each section,
 * so headers and item rows are recycled apart.
 */
package com.lanvivik.appsplace.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.lanvivik.appsplace.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareAppsAdapter extends BaseAdapter {

    /**
     * Insertion order of this map decides section order and must stay in step with the header
     * list; repeating a name swaps the adapter in place but adds another header.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headers;

    public ShareAppsAdapter(final Context context) {
        // Header rows are drawn by a plain ArrayAdapter, with each section name shown through
        // R.layout.list_header.
        this.headers = new ArrayAdapter<String>(context, R.layout.list_header);
    }

    public final void addSection(final String section, final Adapter adapter) {
        this.headers.add(section);
        this.sections.put(section, adapter);
    }

    @Override
    public final int getCount() {
        // For two sections of 4 and 0 rows this gives 5 + 1 = 6, since an empty section still
        // shows its header.
        int total = 0;
        for (final Adapter adapter : this.sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public final Object getItem(int position) {
        for (final Object section : this.sections.keySet()) {
            final Adapter adapter = sections.get(section);
            final int size = adapter.getCount() + 1;

            // Reaching zero means the header of the current section, whose name is returned as the
            // item.
            if (position == 0) {
                return section;
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }

            // otherwise jump into next section
            position -= size;
        }
        // Only reached when position is at or beyond getCount().
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        // The flat position doubles as the id, so ids change whenever sections before an item grow
        // or shrink.
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // One type for headers plus every section's own count; two sections with 1 and 3 types
        // give 5.
        int total = 1; // one view type for the headers,
        // plus the view types of every section's adapter
        for (final Adapter adapter : this.sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public final int getItemViewType(int position) {
        // type starts at 1 and grows by each passed section's type count, so section ranges never
        // overlap. For sections with 1 and 3 types, the second section's types map to 2..4.
        int type = 1;
        for (final Object section : this.sections.keySet()) {
            final Adapter adapter = sections.get(section);
            final int size = adapter.getCount() + 1;

            if (position == 0) {
                return 0;
            }
            if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public final boolean isEnabled(final int position) {
        // Headers are not selectable; positions past the end give -1 and count as enabled.
        return this.getItemViewType(position) != 0;
    }

    @Override
    public final View getView(int position, final View convertView, final ViewGroup parent) {
        int sectionnum = 0;
        for (final Object section : this.sections.keySet()) {
            final Adapter adapter = sections.get(section);
            final int size = adapter.getCount() + 1;

            if (position == 0) {
                // sectionnum is the index of the header in headers, which follows the order of
                // addSection calls.
                return this.headers.getView(sectionnum, convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }
}
