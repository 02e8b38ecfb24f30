/*
 * Lists other shops in a RecyclerView and falls back to a single full-height message row when
 * there are none. getItemCount reports 1 for an empty list, getItemViewType turns that lone
 * position into EMPTY, and onCreateViewHolder and onBindViewHolder pick the matching holder and
 * binder. Shop rows show the street, the postal code with the city, the store name, an optional
 * distance and a logo loaded through Picasso. The adapter holds its own list, whose contents
 * update replaces before refreshing.
 */
package com.tf1.conso.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.model.TCOtherShops;
import com.tf1.conso.ui.view.TCTextView;

import java.util.ArrayList;

public class TCOtherShopsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int EMPTY = 0;
	private static final int ITEM = 1;
	/**
	 * Own list filled by addAll in the constructor and update, so later changes to the caller's
	 * list are not seen here.
	 */
	private ArrayList<TCOtherShops> mOffers = new ArrayList<TCOtherShops>();
	private boolean mIsDistanceShown = false;
	private final Context mContext;

	/**
	 * Kept only to size the empty row to the list's height.
	 */
	private final RecyclerView mRecyclerView;

	public TCOtherShopsAdapter(Context context, ArrayList<TCOtherShops> offers, boolean showDistance, RecyclerView recyclerView) {
		if (offers != null) {
			mOffers.clear();
			mOffers.addAll(offers);
		}
		mIsDistanceShown = showDistance;
		mContext = context;
		mRecyclerView = recyclerView;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		if (viewType == EMPTY) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.refund_detail_empty, parent, false);
			viewHolder = new TCOtherShopsAdapter.EmptyViewHolder(view);
		} else if (viewType == ITEM) {
			View view = View.inflate(parent.getContext(), R.layout.other_shops_item, null);
			viewHolder = new ViewHolder(view);
		}
		return viewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		// With no shops the only position is 0, so it becomes the empty row; every position is an
		// item once there is data.
		if (position == 0 && mOffers.size() == 0) {
			return EMPTY;
		}
		return ITEM;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof TCOtherShopsAdapter.EmptyViewHolder) {
			bindEmptyContent((TCOtherShopsAdapter.EmptyViewHolder) holder);
		} else {
			bindContent((TCOtherShopsAdapter.ViewHolder) holder, position);
		}
	}

	private void bindContent(TCOtherShopsAdapter.ViewHolder holder, int position) {
		holder.mAddress.setText(mOffers.get(position).getStreet());
		// Postal code and city are joined with one space, for example "75001" and a city name give
		// "75001 <city>".
		holder.mCity.setText(mOffers.get(position).getPostalCode() + " " + mOffers.get(position).getCity());
		holder.mTitle.setText(mOffers.get(position).getStoreName());

		if (mIsDistanceShown) {
			holder.mDistance.setVisibility(View.VISIBLE);
			holder.mDistance.setText(String.valueOf(mOffers.get(position).getDistanceString(mContext)));
		} else {
			// INVISIBLE rather than GONE keeps the space the distance view takes.
			holder.mDistance.setVisibility(View.INVISIBLE);
		}

		TCApplication.getInstance().getPicasso().load(mOffers.get(position).getLogo())
			.placeholder(R.drawable.place_holder_small)
			.into(holder.mPicture);
	}

	private void bindEmptyContent(TCOtherShopsAdapter.EmptyViewHolder holder) {
		holder.mTextView.setText(R.string.empty_other_shops_message);
	}

	@Override
	public int getItemCount() {
		// An empty list still yields one row for the message: 0 shops give 1 row, and 3 shops give
		// 3.
		return mOffers.size() == 0 ? 1 : mOffers.size();
	}

	/**
	 * Null keeps the current shops but still triggers a refresh.
	 */
	public void update(ArrayList<TCOtherShops> items) {
		if (items != null) {
			mOffers.clear();
			mOffers.addAll(items);
		}
		notifyDataSetChanged();
	}

	public class ViewHolder extends RecyclerView.ViewHolder{

		private TCTextView mTitle;
		private TCTextView mAddress;
		private TCTextView mCity;
		private TCTextView mDistance;
		private ImageView mPicture;

		public ViewHolder(View itemView) {
			super(itemView);
			mTitle = (TCTextView)itemView.findViewById(R.id.title_textview);
			mAddress = (TCTextView)itemView.findViewById(R.id.address_textview);
			mCity = (TCTextView)itemView.findViewById(R.id.city_textview);
			mDistance = (TCTextView)itemView.findViewById(R.id.distance_textview);
			mPicture = (ImageView)itemView.findViewById(R.id.icon);
		}
	}

	public class EmptyViewHolder extends RecyclerView.ViewHolder {

		private TCTextView mTextView;

		public EmptyViewHolder(View itemView) {
			super(itemView);
			//set view height as recyclerView's height, for center vertical empty message
			itemView.getLayoutParams().height = mRecyclerView.getHeight();
			mTextView = (TCTextView)itemView.findViewById(R.id.empty_text);

		}
	}
}
