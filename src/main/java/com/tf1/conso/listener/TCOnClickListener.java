package com.tf1.conso.listener;

/**
 * Generic click callback, where T is the type of the clicked item.
 */
public interface TCOnClickListener<T> {

    /**
     * callback - user clicked on a view item.
     *
     * @param _item
     *           item to handle which item is the source of the click.
     */
    public void onItemClick(T _item);
}
