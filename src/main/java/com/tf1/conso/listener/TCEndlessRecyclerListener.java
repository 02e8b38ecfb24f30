/*
 * Contract for paging: request more items, query and finish loading.
 */
package com.tf1.conso.listener;

public interface TCEndlessRecyclerListener {

    void onLoadMore();
    boolean isLoading();
    void onLoadComplete(boolean _moreData);
    void onLoadComplete();
}
