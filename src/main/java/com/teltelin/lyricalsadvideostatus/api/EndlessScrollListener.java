/*
 * Watches a RecyclerView's last visible position and hands paging decisions to a subclass. Every
 * onScrolled call fires either onLoadMore or onBelowThreshold. While the flag set through
 * setLoading is on, it also requests the next page once the end is within reach. That request
 * clears the flag, so each setLoading(true) yields at most one onLoadNextPage, and reset puts the
 * page counter back to its start.
 */
package com.teltelin.lyricalsadvideostatus.api;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Static, so all instances share this one value, and each onScrolled overwrites it.
     */
    public static int lastVisibleItem;
    private int visibleThreshold = 0;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = false;
    private int startingPage = 1;

    private RecyclerView.LayoutManager layoutManager;

    protected EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    protected EndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            visibleThreshold *= ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
    }

    /**
     * Returns the largest entry of the per-span positions, and an empty array gives 0.
     */
    private int findMaxPosition(int[] array) {
        int maxValue = 0;
        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                maxValue = array[i];
            } else {
                if (array[i] > maxValue) {
                    maxValue = array[i];
                }
            }
        }
        return maxValue;
    }
    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public int getVisibleThreshold() {
        return visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        lastVisibleItem = 0;
        int totalItemCount = layoutManager.getItemCount();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered grids report one last position per span, so the furthest of them is used.
            lastVisibleItem = findMaxPosition(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions((int[]) null));
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // With the default threshold 0, any downward scroll (dy > 0) showing an item calls
        // onLoadMore. Scrolling up, or an empty list where the position is -1, calls
        // onBelowThreshold.
        if (lastVisibleItem >= getVisibleThreshold() && dy > 0) {
            onLoadMore();
        } else {
            onBelowThreshold();
        }

        if (loading) {
            // The last index is one below the count, so a zero threshold still loads at the end.
            if ((lastVisibleItem + visibleThreshold) >= totalItemCount - 1) {
                // Example: with 20 items, threshold 0 and last visible 19, 19 >= 19 holds, so the
                // page goes from 1 to 2 and onLoadNextPage(2, 20, view) runs.
                currentPage++;
                onLoadNextPage(currentPage, totalItemCount, view);
                // Cleared so later scrolls request nothing more until setLoading(true) is called
                // again.
                loading = false;
            }
        }
    }

    public void reset() {
        this.currentPage = this.startingPage;
        this.previousTotal = 0;
        this.loading = false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public abstract void onLoadNextPage(int page, int totalItemCount, RecyclerView view);

    public abstract void onBelowThreshold();

    public abstract void onLoadMore();
}
