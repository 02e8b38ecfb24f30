/*
 * Shows the offer picture of each basket, with a check mark once that basket has been scanned.
 * updateUi replaces the baskets. checkItem marks the basket with the same id, stores the scanned
 * code and counts newly checked baskets. getCheckedBaskets returns the baskets that are marked.
 */
package com.tf1.conso.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.model.basket.TCCatalinaBasket;

import java.util.ArrayList;

public class TCScanProductsAdapter extends RecyclerView.Adapter<TCScanProductsAdapter.ViewHolder> {

    private ArrayList<TCCatalinaBasket> mCatalinaBaskets;
    /**
     * Counts only baskets that checkItem switched from unchecked to checked. updateUi does not
     * reset it, and baskets already checked in a new list are not counted.
     */
    private int mNbrChecked;
    private Context mContext;

    public TCScanProductsAdapter(Context context) {
        mNbrChecked = 0;
        mCatalinaBaskets = new ArrayList<>();
        mContext = context;
    }

    /**
     * A null list is ignored. The items are copied into the adapter's own list, so later changes
     * to the passed list are not seen.
     */
    public void updateUi(ArrayList<TCCatalinaBasket> items) {
        if (items != null) {
            mCatalinaBaskets.clear();
            mCatalinaBaskets.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.scan_product_unit, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TCApplication.getInstance()
                .getPicasso()
                .load(mCatalinaBaskets.get(position).getOffer().getPictureUrl())
                .placeholder(R.drawable.place_holder_small)
                .fit()
                .into(holder.mImage);

        // Both branches set the visibility, so a recycled row never keeps the check mark of
        // another basket.
        if (mCatalinaBaskets.get(position).isChecked()) {
            holder.mCheck.setVisibility(View.VISIBLE);
        } else {
            holder.mCheck.setVisibility(View.INVISIBLE);
        }

    }

    public int getCheckedItems() {
        return mNbrChecked;
    }

    /**
     * Returns true whenever a basket with the same id is in the list, even one that was already
     * checked.
     */
    public boolean checkItem(TCCatalinaBasket item, String code) {
        boolean result = false;
        for (int i = 0; i < mCatalinaBaskets.size(); i++) {
           if (item.getId() == mCatalinaBaskets.get(i).getId()) {
                result = true;
               // An already checked basket is left unchanged: its first code is kept and the count
               // does not grow.
               if (!mCatalinaBaskets.get(i).isChecked()) {
                    mCatalinaBaskets.get(i).setChecked(true);
                    mCatalinaBaskets.get(i).setCode(code);
                    notifyItemChanged(i);
                    mNbrChecked++;
                }
                // Stops at the first match, so duplicate ids beyond it are never checked.
                break;
            }
        }
        return result;
    }

    /**
     * Builds a new list each call, in display order.
     */
    public ArrayList<TCCatalinaBasket> getCheckedBaskets() {
        ArrayList<TCCatalinaBasket> items = new ArrayList<>();
        for (TCCatalinaBasket b : mCatalinaBaskets) {
            if (b.isChecked()) {
                items.add(b);
            }
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return mCatalinaBaskets.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        private ImageView mImage;
        private ImageView mCheck;

        private ViewHolder(View v) {
            super(v);
            mImage = (ImageView) v.findViewById(R.id.scan_product_unit_image);
            mCheck = (ImageView) v.findViewById(R.id.scan_product_unit_check);
        }
    }
}
