/*
 * Lists retailers with their picture and capitalised name. On the paid page it also shows the
 * amount earned for each retailer, found by id in the wallet summary. The adapter itself is the
 * click listener of every row: the row's tag carries its retailer, which onClick passes on to the
 * listener.
 */
package com.tf1.conso.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.listener.TCRetailerOnItemClickListener;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.wallet.TCSummary;
import com.tf1.conso.ui.fragment.TCRefundFragment;

import java.util.ArrayList;

public class TCRefundRetailerAdapter extends RecyclerView.Adapter<TCRefundRetailerAdapter.ViewHolder> implements View.OnClickListener {

    private ArrayList<TCRetailer> mRetailers;
    private TCRetailerOnItemClickListener mListener;
    /**
     * The page index; only POSITION_PAID changes the binding.
     */
    private final int mPosition;
    private TCSummary mSummary;

    public TCRefundRetailerAdapter(TCRetailerOnItemClickListener listener
            , ArrayList<TCRetailer> items
            , TCSummary summary
            , int position) {
        mListener = listener;
        mPosition = position;
        // A null list replaces both the list and the summary with empty ones, so any summary
        // passed alongside is ignored. getAmount then finds no match and shows zero.
        if (items == null) {
            mRetailers = new ArrayList<>();
            mSummary = new TCSummary();
        } else {
            mRetailers = items;
            mSummary = summary;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root parameters are not applied from the
        // RecyclerView.
        View view = View.inflate(parent.getContext(), R.layout.retailer_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TCApplication.getInstance()
                .getPicasso()
                .load(mRetailers.get(position).getPictureUrl())
                .into(holder.mImageView);
        holder.mTitleTextView.setText(TCUtils.capitalizeFirstLetter(mRetailers.get(position).getName()));
        holder.mTitleTextView.setMaxLines(1);

        if (mPosition == TCRefundFragment.POSITION_PAID) {
            // The amount is looked up by the list retailer's id in the summary.
            holder.mAmountTextView.setText(getAmount(mRetailers.get(position).getId(), holder.mContext));
            holder.mAmountTextView.setVisibility(View.VISIBLE);
        }

        holder.mImageView.setBackgroundResource(R.drawable.retailer_item_background);

        // Without a listener the rows get no click handler, so onClick is only reached when
        // mListener is set.
        if (mListener != null) {
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(mRetailers.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return mRetailers.size();
    }

    @Override
    public void onClick(View v) {
        TCRetailer retailer = (TCRetailer) v.getTag();
        mListener.onItemClick(retailer);
    }

    /**
     * Scans the summary's wallet retailers, a separate type from the list's retailers, for the
     * first one whose retailer id equals id, and formats its amount. TextUtils.equals treats two
     * nulls as equal. When nothing matches, the result is "0,00" followed by the euro unit.
     */
    public String getAmount(String id, Context context) {
        for (com.tf1.conso.model.wallet.TCRetailer retailer : mSummary.getRetailers()) {
            if (TextUtils.equals(id, retailer.getRetailerId())) {
                return TCUtils.formatPrice(retailer.getAmount(), context.getString(R.string.euro_unit), false);
            }
        }
        return String.format("0,00%s", context.getString(R.string.euro_unit));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private TextView mTitleTextView;
        private TextView mAmountTextView;

        private Context mContext;
        public ViewHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.retailer_data);
            mTitleTextView = (TextView) v.findViewById(R.id.retailer_item_text);
            mAmountTextView = (TextView) v.findViewById(R.id.amount_item_text);
            mContext = mAmountTextView.getContext();
        }
    }
}
