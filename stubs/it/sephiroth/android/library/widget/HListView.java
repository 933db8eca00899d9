// Stand-in for the HListView library (it.sephiroth, not served): a horizontal list that lays out
// one view per adapter item in a row and scrolls sideways, with clicks, focus selection, checked
// items and the members the app calls.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Builds a view for every adapter item at once, with no recycling, and rebuilds them all on each
 * data change. The library's list makes only the visible items and reuses their views.
 */
public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout row;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private OnItemSelectedListener onItemSelectedListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private void fill() {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View child = adapter.getView(i, null, row);
            child.setFocusable(true);
            child.setOnClickListener(view -> {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(this, view, position, adapter.getItemId(position));
            });
            child.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus && onItemSelectedListener != null)
                    onItemSelectedListener.onItemSelected(this, view, position, adapter.getItemId(position));
            });
            row.addView(child);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setItemsCanFocus(boolean itemsCanFocus) {
        // the items are always focusable here
    }

    /**
     * Only marks the child as activated, unlike the library, which tracks checked state through
     * its choice mode.
     */
    public void setItemChecked(int position, boolean checked) {
        if (position >= 0 && position < row.getChildCount())
            row.getChildAt(position).setActivated(checked);
    }

    public void setSelection(int position) {
        if (position >= 0 && position < row.getChildCount()) {
            View child = row.getChildAt(position);
            child.requestFocus();
            scrollTo(child.getLeft(), 0);
            if (onItemSelectedListener != null)
                onItemSelectedListener.onItemSelected(this, child, position, adapter.getItemId(position));
        }
    }

    public void smoothScrollToPosition(int position) {
        if (position >= 0 && position < row.getChildCount())
            smoothScrollTo(row.getChildAt(position).getLeft(), 0);
    }
}
