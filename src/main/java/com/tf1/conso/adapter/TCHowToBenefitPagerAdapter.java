/*
 * Builds the slides of a how-to-benefit pager from a list of (image resource, text resource) pairs
 * and reports button presses to one listener as action codes. Each slide's buttons carry
 * ACTION_NEXT, ACTION_DISMISS or ACTION_EXTRA in their view tag, and onClick reads that tag back
 * and forwards it, so the listener learns which button was pressed but not which slide it was on.
 * Only the last slide shows the dismiss button and, when extras are enabled, the extra link;
 * earlier slides show only the next button.
 */
package com.tf1.conso.adapter;

import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.listener.TCOnClickListener;
import com.tf1.conso.ui.dialogs.TCHowToBenefitDialog;

import java.util.ArrayList;

public class TCHowToBenefitPagerAdapter extends PagerAdapter implements View.OnClickListener {
	/**
	 * Action codes stored as view tags and handed to the listener, which tells the buttons apart
	 * only by these values.
	 */
	public static final int ACTION_NEXT = 1;
	public static final int ACTION_DISMISS = 2;
	public static final int ACTION_EXTRA = 3;
	
	private ArrayList<Pair<Integer, Integer>> mResources;
	private boolean mHasExtras = false;
	private LayoutInflater mInflater;

	private TCOnClickListener<Integer> mClickListener;

	public TCHowToBenefitPagerAdapter(TCHowToBenefitDialog dialog, ArrayList<Pair<Integer, Integer>> resources,
			boolean hasExtra, TCOnClickListener<Integer> listener) {
		mResources = resources;
		mHasExtras = hasExtra;
		mClickListener = listener;

		mInflater = LayoutInflater.from(dialog.getContext());
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = mInflater.inflate(R.layout.pager_how_to_benifit_slide, container, false);
		TextView message = (TextView) view.findViewById(R.id.how_to_benefit_slide_message);
		final ImageView image = (ImageView) view.findViewById(R.id.how_to_benefit_slide_image);
		TextView extra = (TextView) view.findViewById(R.id.how_to_benefit_slide_extra);
		// Tags are set on all three buttons before visibility is decided, so onClick can cast the
		// tag of whichever button was clicked to Integer.
		extra.setTag(ACTION_EXTRA);
		View okBlue = view.findViewById(R.id.how_to_benefit_slide_ok_blue);
		okBlue.setTag(ACTION_NEXT);
		View okLightBlue = view.findViewById(R.id.how_to_benefit_slide_ok_light_blue);
		okLightBlue.setTag(ACTION_DISMISS);

		// Pair.first is used as a drawable id for the image and Pair.second as a string id for the
		// message.
		image.setImageResource(mResources.get(position).first);
		message.setText(mResources.get(position).second);
		extra.setVisibility(View.GONE);

		// With three pairs, position 2 gets dismiss plus extra (if mHasExtras), and positions 0
		// and 1 get next; a one-pair list makes page 0 the last page.
		if (position == getCount() - 1) {
			okLightBlue.setVisibility(View.VISIBLE);
			okLightBlue.setOnClickListener(this);
			okBlue.setVisibility(View.GONE);
			if (mHasExtras) {
				extra.setVisibility(View.VISIBLE);
				extra.setOnClickListener(this);
			} else {
				extra.setVisibility(View.GONE);
			}
		} else {
			okBlue.setVisibility(View.VISIBLE);
			okBlue.setOnClickListener(this);
			okLightBlue.setVisibility(View.GONE);
		}

		container.addView(view);

		return view;
	}

	@Override
	public void onClick(View v) {
		int action = (Integer)v.getTag();
		if (mClickListener != null) {
			mClickListener.onItemClick(action);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
