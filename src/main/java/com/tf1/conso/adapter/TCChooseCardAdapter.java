package com.tf1.conso.adapter;

import android.widget.ScrollView;

import com.tf1.conso.listener.TCRetailerOnItemClickListener;
import com.tf1.conso.model.TCRetailer;

import java.util.ArrayList;

/**
 * The retailer grid of the add-card screen; a new list brings its scroll view back to the top.
 */
public class TCChooseCardAdapter extends TCRetailerAdapter {

    public interface ItemClickListener extends TCRetailerOnItemClickListener {
    }

    private final ScrollView mScrollView;

    public TCChooseCardAdapter(ItemClickListener listener, ScrollView scrollView) {
        super(listener, false, null);
        mScrollView = scrollView;
    }

    @Override
    public void updateUi(ArrayList<TCRetailer> items) {
        super.updateUi(items);
        mScrollView.scrollTo(0, 0);
    }
}
