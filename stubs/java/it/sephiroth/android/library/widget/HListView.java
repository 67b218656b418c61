/* Stand-in for the horizontal list view library: a horizontal scroll row showing one view per adapter item. */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    private void fill() {
        row.removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A view is built for every item at once and none is reused, whereas the library's
            // list recycles item views and creates only those on screen.
            row.addView(adapter.getView(i, null, row));
        }
    }

    /** Accepted; changes nothing. */
    public void a() {
    }

    /** Accepted; changes nothing. */
    public void z() {
    }

    /** Accepted; changes nothing. */
    public void A() {
    }
}
