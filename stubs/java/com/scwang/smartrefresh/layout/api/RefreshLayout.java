// Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh.layout.api):
// what a refresh/load-more listener can do with the layout that called it.
package com.scwang.smartrefresh.layout.api;

/**
 * The library also has timed and success-flag overloads.
 */
public interface RefreshLayout {

    /** Ends a running refresh and closes the header. */
    RefreshLayout finishRefresh();

    /** Ends a running load-more and closes the footer. */
    RefreshLayout finishLoadMore();

    /** Starts a refresh as if the user had pulled down; false if one cannot start now. */
    boolean autoRefresh();
}
