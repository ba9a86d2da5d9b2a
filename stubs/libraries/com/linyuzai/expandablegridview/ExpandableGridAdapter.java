// Stand-in for linyuzai's ExpandableGridAdapter (library not served here): only the members this app calls.
package com.linyuzai.expandablegridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

/**
 * An expandable list adapter whose groups hold their children in a grid: each child row of the
 * list is one row of getNumColumns cells. A tapped cell goes to the grid item click listener.
 */
public abstract class ExpandableGridAdapter extends BaseExpandableListAdapter {

    private OnGridItemClickListener gridItemClickListener;

    public abstract int getGridGroupCount();

    public abstract int getGridChildCount(int groupPosition);

    public abstract View getGridGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    public abstract View getGridChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    public int getNumColumns(int groupPosition) {
        return 1;
    }

    void setOnGridItemClickListener(OnGridItemClickListener listener) {
        gridItemClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        return getGridGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int columns = Math.max(1, getNumColumns(groupPosition));
        return (getGridChildCount(groupPosition) + columns - 1) / columns;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getGridGroupView(groupPosition, isExpanded, null, parent);
    }

    /** Builds one grid row: the cells of children row*columns .. row*columns+columns-1. */
    @Override
    public View getChildView(final int groupPosition, int rowPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int columns = Math.max(1, getNumColumns(groupPosition));
        int count = getGridChildCount(groupPosition);
        for (int c = 0; c < columns; c++) {
            final int child = rowPosition * columns + c;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            if (child >= count) {
                row.addView(new View(parent.getContext()), params);
                continue;
            }
            View cell = getGridChildView(groupPosition, child, null, row);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gridItemClickListener != null) {
                        gridItemClickListener.onGridItemClick(v, groupPosition, child);
                    }
                }
            });
            row.addView(cell, params);
        }
        return row;
    }
}
