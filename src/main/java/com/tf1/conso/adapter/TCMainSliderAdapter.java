/*
 * Shows one page per highlight, loading each highlight's picture URL through the application's
 * Picasso instance into a fitted image with a placeholder. When a click listener has been
 * registered, each page's root view holds its highlight as tag, and onClick hands that highlight
 * to the listener.
 */
package com.tf1.conso.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.model.offers.TCHighlight;

import java.util.ArrayList;
import java.util.List;

/**
 * This Class is an adapter for {@link android.support.v4.view.ViewPager}. It
 * loads highlights' pictures.
 */
public class TCMainSliderAdapter extends PagerAdapter implements View.OnClickListener {

    private ArrayList<TCHighlight> mHighlights;
    private Context mContext;
    private HighlightClickListener mListener;

    public TCMainSliderAdapter(Context context, ArrayList<TCHighlight> highlights) {
        mHighlights = highlights;
        mContext = context;
    }

    /**
     * Appends to the current list rather than replacing it, so passing the same items twice shows
     * them twice; null is ignored without a refresh.
     */
    public void updateUi(List<TCHighlight> highlights){
        if (highlights != null) {
            mHighlights.addAll(highlights);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewGroup layout = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.main_slider_highlight_unit, container, false);
        TCApplication.getInstance().getPicasso().load(mHighlights.get(position).getPictureUrl())
                .placeholder(R.drawable.place_holder_highlights)
                .fit()
                .into((ImageView) layout.findViewById(R.id.main_slider_highlight_image));
        container.addView(layout);
        // The listener is checked when a page is created, so a listener set later only reaches
        // pages created after that call.
        if (mListener != null) {
            layout.setOnClickListener(this);
            layout.setTag(mHighlights.get(position));
	   }
        return layout;
    }

    @Override
    public int getCount() {
        return mHighlights.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnHighLightClickListener(HighlightClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The tag is the TCHighlight stored in instantiateItem; only pages created while a
        // listener was set carry this click handler.
        TCHighlight itemHighlights = (TCHighlight)view.getTag();
        mListener.onHighlightClickListener(itemHighlights);
    }

    public interface HighlightClickListener {
        void onHighlightClickListener(TCHighlight highlight);
    }

}
