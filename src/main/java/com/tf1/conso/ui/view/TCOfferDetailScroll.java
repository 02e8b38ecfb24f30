/*
 * Stacks an image and a vertically scrolling detail layout, both named by custom XML attributes,
 * in one FrameLayout, keeping the detail's top padding equal to the image height. The scroll view
 * is added second, so it lies over the image and its content starts just below it. The padding is
 * synced on each global layout and in onLayout, so an image of a new height set through
 * setImageResource, setImageUrl or setImageBitmap moves the content to match. setImageUrl loads
 * through the application's Picasso instance.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.squareup.picasso.RequestCreator;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCDebugLog;

public class TCOfferDetailScroll extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "TCOfferDetailScrollTAG";
    private int mOfferImageResource;
    private int mOfferLayoutResource;
    private int mLayoutMargin;
    private ScrollView mScrollView;
    private ImageView mOfferImage;
    private View mDetailView;

    public TCOfferDetailScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resource ids must be read before the children are built, because both setup methods use
        // them.
        setupResources(context, attrs);
        setupOfferScroll(context);
    }

    public TCOfferDetailScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupResources(context, attrs);
        setupOfferScroll(context);
    }

    private void setupResources(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OfferDetailScroll);

        if (ta != null) {
            // Missing attributes leave 0 for the ids and for the margin.
            mOfferImageResource = ta.getResourceId(R.styleable.OfferDetailScroll_offerImage, 0);
            mOfferLayoutResource = ta.getResourceId(R.styleable.OfferDetailScroll_offerView, 0);
            mLayoutMargin = ta.getLayoutDimension(R.styleable.OfferDetailScroll_offerMargin, 0);
            ta.recycle();
        }
    }


    private void setupOfferScroll(Context context) {
        setupOfferImage(context);
        setupOfferLayout(context);
    }

    private void setupOfferLayout(Context context) {
        mScrollView = new ScrollView(context);
        LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(scrollParams);

        // Inflating against this gives the root proper layout params without attaching it here; it
        // goes into the scroll view instead. The offerView attribute is required, since inflating
        // id 0 throws.
        mDetailView = LayoutInflater.from(context).inflate(mOfferLayoutResource, this, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Start and end margins inset the detail horizontally inside the full-width scroll view.
        params.setMarginEnd(mLayoutMargin);
        params.setMarginStart(mLayoutMargin);
        mDetailView.setLayoutParams(params);

        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.addView(mDetailView);
        // fillViewport stretches short content to the scroll view's height.
        mScrollView.setFillViewport(true);

        addView(mScrollView);
    }

    private void setupOfferImage(Context context) {
        mOfferImage = new ImageView(context);
        LayoutParams offerImageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mOfferImage.setLayoutParams(offerImageParams);
        mOfferImage.setAdjustViewBounds(true);
        mOfferImage.setImageResource(mOfferImageResource);
        // The listener stays registered, so the padding is re-synced on every layout pass of the
        // tree.
        mOfferImage.getViewTreeObserver().addOnGlobalLayoutListener(this);

        addView(mOfferImage);
    }

    @Override
    public void onGlobalLayout() {
        // Uses the image's laid-out height, which tracks the drawable's aspect ratio because
        // adjustViewBounds is on.
        setScrollPadding(mOfferImage.getHeight());
    }

    public void setImageResource(int res) {
        mOfferImage.setImageResource(res);
    }

    public void setImageUrl(String url) {
        RequestCreator request = TCApplication.getInstance().getPicasso()
                .load(url);
        // Without the optional image attribute the id is 0, which the loader refuses as a
        // placeholder.
        if (mOfferImageResource != 0) {
            request.placeholder(mOfferImageResource);
        }
        request.into(mOfferImage);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mOfferImage.setImageBitmap(bitmap);
        TCDebugLog.d(TAG, "setting scroll image bitmap");
    }

    private void setScrollPadding(int top) {
        // Only the top padding changes; the other three sides keep their current values.
        mDetailView.setPadding(
                mDetailView.getPaddingLeft(),
                top,
                mDetailView.getPaddingRight(),
                mDetailView.getPaddingBottom()
        );
    }

    public ImageView getImage() {
        return mOfferImage;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Padding is reset only when it differs, because setPadding requests a new layout and an
        // unconditional call would keep laying out.
        if (mDetailView.getPaddingTop() != mOfferImage.getHeight()) {
            setScrollPadding(mOfferImage.getHeight());
        }
    }

    public void scrollToBottom() {
        // FOCUS_DOWN scrolls to the end of the detail content.
        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
