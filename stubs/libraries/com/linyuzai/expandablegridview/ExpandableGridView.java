// Stand-in for linyuzai's ExpandableGridView (library not served here): only the members this app calls.
package com.linyuzai.expandablegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** An ExpandableListView showing an ExpandableGridAdapter: group headers, each over a grid of children. */
public class ExpandableGridView extends ExpandableListView {

    private ExpandableGridAdapter gridAdapter;
    private OnGridItemClickListener gridItemClickListener;
    private boolean groupClickable = true;

    public ExpandableGridView(Context context) {
        super(context);
        init();
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, android.view.View v, int groupPosition, long id) {
                // true consumes the click, so the group neither collapses nor expands
                return !groupClickable;
            }
        });
    }

    public void setExpandableGridAdapter(ExpandableGridAdapter adapter) {
        gridAdapter = adapter;
        adapter.setOnGridItemClickListener(gridItemClickListener);
        setAdapter(adapter);
    }

    public ExpandableGridAdapter getExpandableGridAdapter() {
        return gridAdapter;
    }

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        gridItemClickListener = listener;
        if (gridAdapter != null) {
            gridAdapter.setOnGridItemClickListener(listener);
        }
    }

    public void expandAll() {
        if (gridAdapter == null) {
            return;
        }
        for (int i = 0; i < gridAdapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }

    /** With false, tapping a group header no longer folds or unfolds it. */
    public void setGroupClickable(boolean clickable) {
        groupClickable = clickable;
    }
}
