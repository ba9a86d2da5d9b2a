// Stand-in for islamkhsh's CardSliderViewPager (library not served here): only the members this app calls.
package com.github.islamkhsh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal pager of cards: a RecyclerView showing one card per page and snapping to pages.
 * Give it an adapter with setAdapter.
 */
public class CardSliderViewPager extends RecyclerView {

    public CardSliderViewPager(Context context) {
        super(context);
        init();
    }

    public CardSliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardSliderViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    /** The page shown now (the first one at least half visible). */
    public int getCurrentItem() {
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int position = manager.findFirstCompletelyVisibleItemPosition();
        return position != NO_POSITION ? position : Math.max(0, manager.findFirstVisibleItemPosition());
    }
}
