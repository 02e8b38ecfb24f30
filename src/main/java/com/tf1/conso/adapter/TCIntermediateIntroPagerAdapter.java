/*
 * Shows a pager of intro slides, each described by one map from a field key to a resource id.
 * instantiateItem inflates the slide layout, setupView hides both ok buttons and fills each text
 * field and the image from that page's map, and destroyItem removes the page view again. A field
 * whose key is missing from the map is hidden instead of filled, so one layout serves slides with
 * different sets of fields.
 */
package com.tf1.conso.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * ViewPager adapter used to support the custom intro slides
 * for intermediate intro_slides
 * 
 */
public class TCIntermediateIntroPagerAdapter extends PagerAdapter {
	private static final String TAG = "intermediateAdapterTAG";
	private LayoutInflater mInflater;
	/**
	 * One map per page: the list size is the page count, and each map is keyed by the TCConstants
	 * intro resource keys.
	 */
	private ArrayList<HashMap<Integer, Integer>> mResources;

	public TCIntermediateIntroPagerAdapter(Context context, ArrayList<HashMap<Integer, Integer>> resources) {
		TCDebugLog.d(TAG, "setting adapter");
		mResources = resources;
		mInflater = LayoutInflater.from(context);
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
		View view = mInflater.inflate(R.layout.pager_intro_slide, container, false);
		setupView(position, view);
		container.addView(view);
		return view;
	}

	private void setupView(int position, View view) {
		TCDebugLog.d(TAG, "setting up view position: ");
		// Both ok buttons are hidden and no click listener is set, so these slides offer no
		// button.
		View okIntro = view.findViewById(R.id.intro_slide_ok_blue);
		okIntro.setVisibility(View.GONE);
		okIntro = view.findViewById(R.id.intro_slide_ok_light_blue);
		okIntro.setVisibility(View.GONE);
		ImageView image = (ImageView)view.findViewById(R.id.intro_slide_image);
		TextView title = (TextView)view.findViewById(R.id.intro_slide_title);
		TextView smallTitle = (TextView)view.findViewById(R.id.intro_slide_small_title);
		TextView subTitle = (TextView)view.findViewById(R.id.intro_slide_subtitle);
		TextView message = (TextView)view.findViewById(R.id.intro_slide_message);
		TextView highlight = (TextView)view.findViewById(R.id.intro_slide_highlight);

		// resource map keys: 1 title, 2 small title, 3 subtitle, 4 message, 5 image, 6 highlight
		setText(title, mResources.get(position).get(TCConstants.INTRO_RESOURCE_TITLE));
		setText(smallTitle, mResources.get(position).get(TCConstants.INTRO_RESOURCE_SMALL_TITLE));
		setText(subTitle, mResources.get(position).get(TCConstants.INTRO_RESOURCE_SUBTITLE));
		setText(message, mResources.get(position).get(TCConstants.INTRO_RESOURCE_MESSAGE));
		setText(highlight, mResources.get(position).get(TCConstants.INTRO_RESOURCE_HIGHLIGHT));

		setImage(image, mResources.get(position).get(TCConstants.INTRO_RESOURCE_IMAGE));
	}

	/**
	 * A null id means the key was absent from the map, so the view is set GONE and takes no space;
	 * otherwise the id is applied as a string resource.
	 */
	private void setText(TextView text, Integer resource) {
		if (resource != null) {
			text.setVisibility(View.VISIBLE);
			text.setText(resource);
		} else {
			text.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rule as setText: an absent key hides the image, and a present key is applied as a
	 * drawable resource.
	 */
	private void setImage(ImageView image, Integer resource) {
		if (resource != null) {
			image.setVisibility(View.VISIBLE);
			image.setImageResource(resource);
		} else {
			image.setVisibility(View.GONE);
		}

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
