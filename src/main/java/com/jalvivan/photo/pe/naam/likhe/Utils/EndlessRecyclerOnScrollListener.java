/*
 * Calls onLoadMore when a RecyclerView with a LinearLayoutManager scrolls near the end of its
 * items, and counts pages. A loading flag blocks further calls until the item count grows, and a
 * shrinking count resets the page number.
 */
package com.jalvivan.photo.pe.naam.likhe.Utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {


    private LinearLayoutManager layoutManager;
    /**
     * Measured in items: a load starts once the last visible position is within 500 items of the
     * end.
     */
    private int visibleThreshold = 500;
    private int currentPage = 0;
    private int previousTotal = 0;
    /**
     * Starts true, so the first data set is awaited before any load.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();


        // A smaller count means the list was reset; with zero items, loading is set so the next
        // batch is awaited.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPageIndex;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }


        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }


        // Example: with 20 items and last visible position 5, 20 <= 505, so page 1 is requested
        // and loading waits until the count rises above 20.
        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }


    public abstract void onLoadMore(int currentPage, int totalItemsCount);
}
