/*
 * Pages through a list of picture URIs in a ViewPager, building a fixed-size ImageView for each
 * page and loading its picture through the app's Picasso. updateUi replaces the list and, together
 * with getItemPosition, makes every page rebuild.
 */
package com.tf1.conso.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tf1.conso.TCApplication;

import java.util.ArrayList;

/**
 * The receipt photos, one a page at the given page size.
 */
public class TCVerifyAdapter extends PagerAdapter {

    private final Context mContext;
    private final int mPageWidth;
    private final int mPageHeight;
    private ArrayList<Uri> mPictureUris = new ArrayList<>();

    public TCVerifyAdapter(Context context, int pageWidth, int pageHeight) {
        mContext = context;
        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
    }

    public void updateUi(ArrayList<Uri> pictureUris) {
        // Copied, so later changes to the caller's list do not reach the pages until the next
        // updateUi.
        mPictureUris = new ArrayList<>(pictureUris);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPictureUris.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setLayoutParams(new ViewGroup.LayoutParams(mPageWidth, mPageHeight));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Picasso scales the picture to fit inside the page size, keeping its aspect ratio, and
        // loads it asynchronously.
        TCApplication.getInstance().getPicasso().load(mPictureUris.get(position))
                .resize(mPageWidth, mPageHeight).centerInside().into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so the page key is the view.
        return view == object;
    }

    /**
     * Pages are rebuilt on every update, so a retaken photo replaces the one shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
