/*
 * Shows a list of account holders in a RecyclerView. updateUi swaps in a whole new list and
 * redraws it. Each bound row stores its holder in the row view's tag and uses the adapter as its
 * click handler, so onClick reads the tag back and passes the holder to the listener.
 */
package com.tf1.conso.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.listener.TCOnClickListener;
import com.tf1.conso.model.login.TCUserProfileHolder;

import java.util.ArrayList;

/**
 * The member's loyalty cards: retailer card picture and name, card number. A tap hands the card
 * to the listener.
 */
public class TCAccountHoldersAdapter extends RecyclerView.Adapter<TCAccountHoldersAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Starts empty, so the list shows no rows before the first updateUi.
     */
    private ArrayList<TCUserProfileHolder> mHolders = new ArrayList<>();
    private TCOnClickListener<TCUserProfileHolder> mListener;

    public void setOnClickListener(TCOnClickListener<TCUserProfileHolder> listener) {
        mListener = listener;
    }

    public void updateUi(ArrayList<TCUserProfileHolder> holders) {
        // The caller's list is kept as is, not copied; later changes made to it show only after
        // another notify.
        mHolders = holders;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.account_holder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TCUserProfileHolder cardHolder = mHolders.get(position);
        // Without a retailer, only the card number is set on the row.
        if (cardHolder.getRetailer() != null) {
            holder.mName.setText(cardHolder.getRetailer().getName());
            // Picasso loads the card picture asynchronously and shows the placeholder until it
            // arrives.
            TCApplication.getInstance().getPicasso().load(cardHolder.getRetailer().getPictureCard())
                    .placeholder(R.drawable.card_placeholder).into(holder.mPicture);
        }
        holder.mRef.setText(cardHolder.getRef());
        holder.itemView.setTag(cardHolder);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mHolders.size();
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are ignored.
        if (mListener != null) {
            mListener.onItemClick((TCUserProfileHolder) v.getTag());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPicture;
        private TextView mName;
        private TextView mRef;

        public ViewHolder(View v) {
            super(v);
            mPicture = (ImageView) v.findViewById(R.id.account_holder_picture);
            mName = (TextView) v.findViewById(R.id.account_holder_name);
            mRef = (TextView) v.findViewById(R.id.account_holder_ref);
        }
    }
}
