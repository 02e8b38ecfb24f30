/*
 * Shows retailers with picture and capitalised name, and can highlight one selected retailer. The
 * list starts empty and is supplied through updateUi. When no selected retailer is passed, the one
 * stored in the application preferences is used. Row clicks pass the retailer stored in the row's
 * tag to the listener.
 */
package com.tf1.conso.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.listener.TCRetailerOnItemClickListener;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.ui.view.TCTextView;

import java.util.ArrayList;

public class TCRetailerAdapter extends RecyclerView.Adapter<TCRetailerAdapter.ViewHolder> implements View.OnClickListener{

    private ArrayList<TCRetailer> mRetailers;
    private TCRetailerOnItemClickListener mListener;
    private TCRetailer mSelectedRetailer;
    /**
     * When false, every row gets the normal background, whatever is selected.
     */
    private boolean mEnableSelect = false;


    public TCRetailerAdapter(TCRetailerOnItemClickListener listener,boolean enable, TCRetailer selectedRetailer) {
        mEnableSelect = enable;
        mListener = listener;
        mRetailers = new ArrayList<>();
        mSelectedRetailer = selectedRetailer;
        // A null selection falls back to the stored retailer, which may itself be absent;
        // highlighting then does nothing.
        if(selectedRetailer == null)
            mSelectedRetailer = TCApplication.getInstance()
                    .getPreferences()
                    .getRetailer();
    }

    /**
     * A null list keeps the current one, but the whole list is still refreshed.
     */
    public void updateUi(ArrayList<TCRetailer> items) {
        if (items != null)
            mRetailers = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.retailer_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TCApplication.getInstance()
                .getPicasso()
                .load(mRetailers.get(position).getPictureUrl())
                .into(holder.mImageView);
        holder.mTextView.setText(TCUtils.capitalizeFirstLetter(mRetailers.get(position).getName()));

        // Every branch sets a background, so a recycled row never keeps the highlight of its
        // previous retailer. The match is by id string.
        if(mEnableSelect && mSelectedRetailer != null){
            if(TextUtils.equals(mRetailers.get(position).getId(),mSelectedRetailer.getId()))
                holder.mImageView.setBackgroundResource(R.drawable.shape_retailer_item_background_pressed);
            else
                holder.mImageView.setBackgroundResource(R.drawable.retailer_item_background );
        }else{
            holder.mImageView.setBackgroundResource(R.drawable.retailer_item_background );
        }

        // The retailer is stored in the row's tag, so this one listener serves every row.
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private TCTextView mTextView;
        public ViewHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.retailer_data);
            mTextView = (TCTextView) v.findViewById(R.id.retailer_item_text);

        }
    }
}
