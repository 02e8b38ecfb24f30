/*
 * Builds the rows of one refund page from a list of wallet items. On any page other than the
 * refused one, position 0 is a header showing the summed amount and the item count, and the items
 * follow it. The refused page has no header, and shows a single empty row the height of the
 * RecyclerView when it has no items. getItemCount and getItemViewType decide the row layout and
 * onCreateViewHolder inflates it. onBindViewHolder picks the binding by holder class and shifts
 * the item index by one when a header is present.
 */
package com.tf1.conso.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.listener.TCOnClickListener;
import com.tf1.conso.model.basket.TCOffer;
import com.tf1.conso.model.wallet.TCItem;
import com.tf1.conso.ui.fragment.TCRefundFragment;
import com.tf1.conso.ui.view.TCCornerButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TCRefundDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TCItem> mItems;
    private TCOnClickListener<TCItem> mListener;
    private RecyclerView mRecyclerView;
    /**
     * Page index compared against the TCRefundFragment constants; it decides whether there is a
     * header, the index offset and which texts are shown.
     */
    private int mPosition;

    /**
     * View types returned by getItemViewType and tested in onCreateViewHolder; any other value
     * falls through to the item layout.
     */
    private final static int ITEM_HEADER = 1;
    private final static int ITEM = 2;
    private final static int EMPTY = 3;

    /**
     * The list is held by reference, not copied. The RecyclerView is kept only so EmptyHolder can
     * size itself to its height.
     */
    public TCRefundDetailsAdapter(ArrayList<TCItem> items, int position, RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mItems = items;
        mPosition = position;
    }

    /**
     * The resubmit click calls this listener without a null check, so it has to be set before a
     * refused row with status 5 can be tapped.
     */
    public void setOnClickListener(TCOnClickListener<TCItem> listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_amount_unit, parent, false);
            holder = new AmountViewHolder(itemView);

        } else if (viewType == EMPTY) {
            // Only reached on the refused page with an empty list, at position 0.
            holder = new EmptyHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.refund_detail_empty, parent, false));
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_item_unit, parent, false);
            holder = new ItemViewHolder(itemView);

        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AmountViewHolder) {
            // The header amount is recomputed from the whole list on every bind, so it always
            // matches the current items.
            bindViewHolder((AmountViewHolder) viewHolder, getAmount(((AmountViewHolder) viewHolder).mContext));
        } else if (viewHolder instanceof ItemViewHolder) {
            TCItem item;
            // The refused page has no header, so the adapter position is the list index. On other
            // pages position 0 is the header, so for example position 3 reads mItems.get(2).
            if (mPosition == TCRefundFragment.POSITION_REFUSED) {
                item = mItems.get(position);
            } else {
                item = mItems.get(position - 1);
            }
            bindViewHolder((ItemViewHolder) viewHolder, item);
        }
    }

    /**
     * Adds up every item's amount and formats the total with the euro unit; for example amounts
     * 2.5 and 1.5 give a total of 4.0. An empty list gives 0.
     */
    private String getAmount(Context context) {
        double result = 0;
        for (TCItem item : mItems) {
            result += Double.valueOf(item.getAmount());
        }
        return TCUtils.formatPrice(result, context.getString(R.string.euro_unit), false);
    }

    /**
     * The label and offer text are first set per page, then overridden by the item count. With
     * zero items the label is hidden, and only the current-refund page reveals its no-refunds
     * text. With one item or more the label is shown and the offer text becomes the singular or
     * plural count string.
     */
    private void bindViewHolder(AmountViewHolder holder, String amount) {

        if (mPosition == TCRefundFragment.POSITION_PAID) {

            holder.mAmountLabel.setText(R.string.gained);

            holder.mOfferTextView.setText(holder.mContext.getString(R.string.no_gains));
            holder.mOfferTextView.setVisibility(View.VISIBLE);

        } else {

            holder.mAmountLabel.setText(R.string.are_refunding);

            holder.mOfferTextView.setText(holder.mContext.getString(R.string.no_refunds));
            // Non-paid pages start with the offer text hidden; it becomes visible again only
            // through the empty current-refund case below.
            holder.mOfferTextView.setVisibility(View.INVISIBLE);
        }

        if (mItems.size() == 0) {
            holder.mAmountLabel.setVisibility(View.INVISIBLE);
            if (mPosition == TCRefundFragment.POSITION_CURRENT_REFUND) {
                holder.mOfferTextView.setVisibility(View.VISIBLE);
            }
        } else if (mItems.size() == 1) {
            holder.mAmountLabel.setVisibility(View.VISIBLE);
            // The count is passed to the format string even in the singular case, so the string
            // can include it.
            holder.mOfferTextView.setText(String.format(holder.mContext.getString(R.string.offers_nbr_single), mItems.size()));

        } else {
            holder.mAmountLabel.setVisibility(View.VISIBLE);
            holder.mOfferTextView.setText(String.format(holder.mContext.getString(R.string.offers_nbr_plural), mItems.size()));

        }

        holder.mAmountTextView.setText(amount);
    }

    /**
     * Holders are recycled, so visibility, colour, text size and texts are reset before binding.
     * Otherwise a row last bound on page 2 would keep its comment and resubmit button.
     */
    private void bindViewHolder(ItemViewHolder holder, final TCItem item) {
        holder.mCommentTextView.setVisibility(View.GONE);
        holder.mSubmitAgain.setVisibility(View.GONE);
        holder.mCommentTextView.setTextColor(Color.BLACK);
        holder.mCommentTextView.setTextSize(12.0f);
        holder.mDescriptionTextView.setTextSize(12.0f);
        holder.mTitleTextView.setText("");
        holder.mDescriptionTextView.setText("");
        TCOffer offer = item.getOffer();
        // Loading the placeholder first clears the picture a recycled row kept from its previous
        // item, which matters when this item has no offer.
        TCApplication.getInstance().getPicasso()
                .load(R.drawable.place_holder_highlights)
                .fit()
                .placeholder(R.drawable.place_holder_highlights)
                .into(holder.mIcon);

        // Day/month/year pattern in the default locale, used only for the refused date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        if (offer != null) {

            TCApplication.getInstance().getPicasso()
                    .load(offer.getPictureUrl())
                    .placeholder(R.drawable.place_holder_highlights)
                    .fit()
                    .into(holder.mIcon);

            if (!TextUtils.isEmpty(offer.getTitle())) {
                holder.mTitleTextView.setText(offer.getTitle().toUpperCase());
            }
            if (!TextUtils.isEmpty(offer.getSubtitle())) {
                String des = offer.getSubtitle();
                // The isEmpty check guarantees at least one character, so substring(0, 1) and
                // substring(1) both work; for example "lait" becomes "Lait".
                des = des.substring(0, 1).toUpperCase() + des.substring(1);
                holder.mDescriptionTextView.setText(des);
            }
        }

        holder.mAmountTextView.setText(TCUtils.formatPrice(Double.valueOf(item.getAmount()), holder.mContext.getString(R.string.euro_unit), true));

        if (mPosition == TCRefundFragment.POSITION_REFUSED) {
            // On the refused page the refused-at date replaces any subtitle written above, and the
            // receipt comment is shown.
            holder.mDescriptionTextView.setText(String.format(holder.mContext.getString(R.string.refused_at), sdf.format(item.getUpdatedAt())));
            holder.mCommentTextView.setVisibility(View.VISIBLE);
            holder.mCommentTextView.setText(item.getReceipt().getComment());
            // Only status 5 reveals the resubmit button; for other refused rows it stays hidden
            // from the reset at the top.
            if (item.getStatus() == 5) {
                holder.mSubmitAgain.setVisibility(View.VISIBLE);
                holder.mSubmitAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the item captured when this row was bound.
                        mListener.onItemClick(item);
                    }
                });

            }
        }


    }




    @Override
    public int getItemCount() {

        // Page 2 has no amount header, but shows an empty row when there are no items
        if (mPosition == TCRefundFragment.POSITION_REFUSED) {
            // An empty refused page returns 1, so the EMPTY row can be shown.
            return mItems.size() == 0 ? 1 : mItems.size();
        } else {
            // One header plus the items; for example 3 items give 4 rows, and an empty list still
            // shows the header.
            return (mItems.size()) + 1;
        }

    }

    @Override
    public int getItemViewType(int position) {
        int viewType = ITEM;
        // The header appears only at position 0 of a non-refused page. A refused page with items
        // yields ITEM for every position.
        if (position == 0 && mPosition != TCRefundFragment.POSITION_REFUSED) {
            viewType = ITEM_HEADER;
        } else if (position == 0 && mPosition == TCRefundFragment.POSITION_REFUSED && mItems.size() == 0) {
            viewType = EMPTY;
        }
        return viewType;
    }

    public class AmountViewHolder extends RecyclerView.ViewHolder {
        private TextView mAmountLabel;
        private TextView mAmountTextView;
        private TextView mOfferTextView;
        /**
         * Taken from the amount view, and used for the string lookups while binding.
         */
        private Context mContext;

        public AmountViewHolder(View v) {
            super(v);
            mAmountTextView = (TextView) v.findViewById(R.id.amount_textview);
            mOfferTextView = (TextView) v.findViewById(R.id.offers_textview);
            mContext = mAmountTextView.getContext();
            mAmountLabel = (TextView) v.findViewById(R.id.refund_amount_unit_label);

        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIcon;
        private TextView mTitleTextView;
        private TextView mDescriptionTextView;
        private TextView mAmountTextView;
        private TextView mCommentTextView;
        private TCCornerButton mSubmitAgain;
        private Context mContext;


        public ItemViewHolder(View v) {
            super(v);
            mIcon = (ImageView) v.findViewById(R.id.icon);
            mSubmitAgain = (TCCornerButton) v.findViewById(R.id.submit_again);
            mTitleTextView = (TextView) v.findViewById(R.id.title_textview);
            mDescriptionTextView = (TextView) v.findViewById(R.id.description_textview);
            mAmountTextView = (TextView) v.findViewById(R.id.amount_textview);
            mCommentTextView = (TextView) v.findViewById(R.id.comment_textview);
            mContext = mAmountTextView.getContext();

        }
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
            // The row takes the RecyclerView's current height so the empty message fills the page;
            // before layout that height is 0.
            itemView.getLayoutParams().height = mRecyclerView.getHeight();
        }
    }

}
