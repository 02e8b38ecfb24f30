package com.tf1.conso.listener;

import com.tf1.conso.model.TCRetailer;

/**
 * Click callback typed for retailer items.
 */
public interface TCRetailerOnItemClickListener {

    /**
     * callback - user clicked on an item.
     *
     * @param _item item to handle which item is the source of the click.
     */

      void onItemClick(TCRetailer _item);
}
