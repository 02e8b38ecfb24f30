package com.tf1.conso.listener;

/**
 * Paging callbacks that keep a load request apart from a missing network.
 */
public interface TCLoadMoreListener {

    /**
     * callback - called when a load more required
     */
    void onLoadMore();

    /** callback - called when there is no data network*/
    void onNetworkNotAvailable();

}
