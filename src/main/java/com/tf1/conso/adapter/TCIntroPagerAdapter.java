/*
 * Drives a fixed two-page intro pager. Page 0 is a TCIntroIntermediatePager whose next callback is
 * the listener given at construction, and page 1 is a standard intro slide filled from the last
 * entry of TCConstants.getIntroResources(). On page 1 only the light-blue ok button is shown; its
 * tag holds the page position, and onClick forwards that tag to the click listener, so pressing it
 * delivers 1. As with the other intro slides, a text field or image whose key is missing from the
 * resource map is hidden.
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
import com.tf1.conso.listener.TCOnClickListener;
import com.tf1.conso.ui.dialogs.TCIntroductionDialog;
import com.tf1.conso.ui.view.TCIntroIntermediatePager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Used on TCIntroductionDialog, Adapter with full view as custom pager views.
 * 
 */
public class TCIntroPagerAdapter extends PagerAdapter implements View.OnClickListener, TCOnClickListener<Integer> {

	@SuppressWarnings("unused")
	private Context mContext;
	private LayoutInflater mInflater;
	private TCOnClickListener<Integer> mClickListener;
	private final TCIntroIntermediatePager.OnNextClickedListener mIntermediateNextListener;
	
	public TCIntroPagerAdapter(TCIntroductionDialog dialog, TCOnClickListener<Integer> listener, TCIntroIntermediatePager.OnNextClickedListener intermediateNextClicked) {
		mContext = dialog.getContext();
		mClickListener = listener;

		mInflater = LayoutInflater.from(dialog.getContext());
		mIntermediateNextListener = intermediateNextClicked;
	}

	@Override
	public int getCount() {
		// Fixed at two pages; instantiateItem treats every position other than 0 as the final
		// slide.
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// intermediate view
		View view; 
		if (position == 0) {
			TCIntroIntermediatePager pager = (TCIntroIntermediatePager) mInflater.inflate(R.layout.pager_intro_slide_intermediate, container, false);
			view = pager;
			// The next callback is only attached when one was supplied; otherwise this adapter
			// wires nothing to the intermediate pager's next action.
			if (mIntermediateNextListener != null) {
				pager.setNextClickedListener(mIntermediateNextListener);
			}
			container.addView(view);
		} else {
			//background dark intro view with last slide data
			view = mInflater.inflate(R.layout.pager_intro_slide, container, false);
			// Only the last entry is used, so the list must not be empty; with an empty list,
			// get(-1) would throw.
			ArrayList<HashMap<Integer, Integer>> resources = TCConstants.getIntroResources();
			setupView(resources.get(resources.size() - 1), view);
			setupOkButton(position, view);
			container.addView(view);
		}

		return view;
	}

	private void setupView(HashMap<Integer, Integer> resource, View view) {
		ImageView image = (ImageView)view.findViewById(R.id.intro_slide_image);
		TextView title = (TextView)view.findViewById(R.id.intro_slide_title);
		TextView smallTitle = (TextView)view.findViewById(R.id.intro_slide_small_title);
		TextView subTitle = (TextView)view.findViewById(R.id.intro_slide_subtitle);
		TextView message = (TextView)view.findViewById(R.id.intro_slide_message);
		TextView highlight = (TextView)view.findViewById(R.id.intro_slide_highlight);

		// resource map keys: 1 title, 2 small title, 3 subtitle, 4 message, 5 image, 6 highlight
		setText(title, resource.get(TCConstants.INTRO_RESOURCE_TITLE));
		setText(smallTitle, resource.get(TCConstants.INTRO_RESOURCE_SMALL_TITLE));
		setText(subTitle, resource.get(TCConstants.INTRO_RESOURCE_SUBTITLE));
		setText(message, resource.get(TCConstants.INTRO_RESOURCE_MESSAGE));
		setText(highlight, resource.get(TCConstants.INTRO_RESOURCE_HIGHLIGHT));

		setImage(image, resource.get(TCConstants.INTRO_RESOURCE_IMAGE));
	}

	/**
	 * Hides the blue button and shows the light-blue one, storing the position as its tag so
	 * onClick can cast it back to Integer.
	 */
	private void setupOkButton(int position, View view) {
		View okIntro = view.findViewById(R.id.intro_slide_ok_blue);
		okIntro.setVisibility(View.GONE);
		okIntro = view.findViewById(R.id.intro_slide_ok_light_blue);
		okIntro.setVisibility(View.VISIBLE);
		okIntro.setTag(position);
		okIntro.setOnClickListener(this);
	}

	/**
	 * A null id (key absent from the map) hides the text view; otherwise the id is applied as a
	 * string resource.
	 */
	private void setText(TextView text, Integer resource) {
		if (resource != null) {
			text.setVisibility(View.VISIBLE);
			text.setText(resource);
		} else {
			text.setVisibility(View.GONE);
		}
	}

	private void setImage(ImageView image, Integer resource) {
		if (resource != null) {
			image.setVisibility(View.VISIBLE);
			image.setImageResource(resource);
		} else {
			image.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// The tag is the page position set in setupOkButton, so the listener receives 1 for the
		// only button wired here.
		int action = (Integer) v.getTag();
		if (mClickListener != null) {
			mClickListener.onItemClick(action);
		}
	}

	@Override
	public void onItemClick(Integer object) {
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
