/*
 * Feeds a RecyclerView home list with an optional highlights carousel row at the top, one row per
 * offer, and a loading footer at the end. Whether mHighLights is null sets every position shift:
 * with highlights, position 0 is the header, offers sit at 1..n and the footer at n+1; without
 * them, offers sit at 0..n-1 and the footer at n. The endless scroll listener built in the
 * constructor gets this adapter as its callback; onLoadMore flags mLoading and asks the load-more
 * listener for a page, and the caller appends with addItems and ends the cycle with
 * onLoadComplete. Basket snapshots decide whether each offer shows an add button or its added and
 * bonus state, and they only change when onBasketUpdate is called.
 */
package com.tf1.conso.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCBasketManager;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCEndlessRecyclerOnScrollListener;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.listener.TCEndlessRecyclerListener;
import com.tf1.conso.listener.TCLoadMoreListener;
import com.tf1.conso.listener.TCOnClickListener;
import com.tf1.conso.model.basket.TCBasketApi;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.offers.TCApiOffer;
import com.tf1.conso.model.offers.TCHighlight;
import com.tf1.conso.model.offers.TCItem;
import com.tf1.conso.model.offers.TCQuiz;
import com.tf1.conso.model.offers.TCVideo;
import com.tf1.conso.ui.activity.TCBaseActivity;
import com.tf1.conso.ui.view.TCAutoScrollViewPager;
import com.tf1.conso.ui.view.TCTextView;

import java.util.ArrayList;
import java.util.Objects;

public class TCHomeFragmentOffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TCEndlessRecyclerListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = TCHomeFragmentOffersAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<TCItem> mItems;
    /**
     * Null means no header row, and updateUi turns an empty list into null, so code that runs only
     * with a header can read index 0.
     */
    private ArrayList<TCHighlight> mHighLights;
    private TCOnClickListener<TCItem> mListener;
    private TCOnClickListener<TCItem> mBonusListener;
    private TCEndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    /**
     * Starts true, so the footer stays collapsed and onLoadMore does nothing until updateUi,
     * onLoadComplete or enableLoadMore clears it.
     */
    private boolean mLoadedMaxElement = true;
    private TCLoadMoreListener mLoadMoreListener;
    /**
     * Set by onLoadMore and cleared only by onLoadComplete, so a second page request cannot start
     * while one is pending.
     */
    private boolean mLoading;
    /**
     * Basket snapshots used by checkIfAlreadyHas; they are read here and in the constructor and
     * replaced only by onBasketUpdate.
     */
    private ArrayList<TCCatalinaBasket> mCatalinaBasket;
    private ArrayList<TCBasketApi> mBasketApis;
    private Handler mHandler;
    private String mRetailerId;
    private TCMainSliderAdapter.HighlightClickListener mHighlightListener;
    private TCApiOffer mApiOffer;


    /**
     * Registers its own scroll listener on the given RecyclerView, so building the adapter is
     * enough to wire infinite scroll.
     */
    public TCHomeFragmentOffersAdapter(Context context, TCLoadMoreListener loadMoreListener, TCOnClickListener<TCItem> listener, RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, TCMainSliderAdapter.HighlightClickListener highlightClickListener, final TCOnClickListener<TCItem> bonusOnclick) {

        mContext = context;
        // Cached once; onBasketUpdate reuses it to pick the Catalina basket, so a retailer change
        // needs a new adapter.
        mRetailerId = TCApplication.getInstance().getPreferences().getRetailer().getId();
        mItems = new ArrayList<>();
        mLoadMoreListener = loadMoreListener;
        mLoadMoreListener = loadMoreListener;
        mEndlessRecyclerOnScrollListener = new TCEndlessRecyclerOnScrollListener(linearLayoutManager, this, recyclerView);
        recyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        mListener = listener;
        mHighlightListener = highlightClickListener;
        mBonusListener = bonusOnclick;

        mCatalinaBasket = TCBasketManager.getInstance().getCatalinaBasketPerRetailer(mRetailerId);
        mBasketApis = TCBasketManager.getInstance().getBasket();
        // Bound to the looper of the constructing thread; onLoadMore posts its footer refresh
        // here.
        mHandler = new Handler(Looper.myLooper());
    }

    /**
     * Appends without clearing and notifies only the new range. Example: 10 items, 5 added, so the
     * size is 15 and the range starts at 15 - 5 = 10, or at 11 when the header takes position 0.
     */
    public void addItems(ArrayList<TCItem> items) {
        if (items != null) {
            mItems.addAll(items);
            int elementBetweenStartAndEnd = mItems.size() - items.size();
            int numberOfItemsInserted = items.size();
            notifyItemRangeInserted(mHighLights == null ? elementBetweenStartAndEnd : elementBetweenStartAndEnd + 1, numberOfItemsInserted); //shift by one when the highlights header is shown
        }
    }

    /**
     * Stores the offer and its highlights before the rows are replaced, so the single
     * notifyDataSetChanged in the other overload also rebuilds the header.
     */
    public void updateUi(ArrayList<TCItem> items, TCApiOffer apiOffer, boolean isFromCache) {
        mApiOffer = apiOffer;
        mHighLights = apiOffer.getHighlights();
        // An empty highlights list is treated like a missing one so no empty carousel row is
        // shown.
        if(mHighLights!=null && mHighLights.size()==0){
            mHighLights = null;
        }
        // The boolean is passed on as the second argument of the two-argument overload, which
        // stores it in mLoadedMaxElement.
        updateUi(items, isFromCache);
    }

    /**
     * Null items leave everything untouched, including the load-more flag.
     */
    public void updateUi(ArrayList<TCItem> items, boolean loadedMaxElement) {
        if (items != null) {
            mLoadedMaxElement = loadedMaxElement;
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged(); //clear items, replace by the new ones
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than header, content or empty gets the footer layout.
        switch (viewType) {
            case TCConstants.HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.high_lights_unit, parent, false);
                return new HeaderViewHolder(headerView);
            case TCConstants.CONTENT:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_unit, parent, false);
                return new ViewHolder(itemView);
            case TCConstants.EMPTY:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_home, parent, false);
                return new EmptyListViewHolder(emptyView);
            default:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_footer_unit, parent, false);
                return new FooterViewHolder(footerView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty view holder matches no branch and is shown as inflated.
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof ViewHolder) {
            bindContentView((ViewHolder) holder, position);
        } else if (holder instanceof FooterViewHolder) {
            bindFooterView((FooterViewHolder) holder);
        }
    }

    /**
     * Rebuilds the carousel on each bind with a new slider adapter; it runs only when mHighLights
     * is non-null and non-empty, since only then does a header position exist.
     */
    private void bindHeader(HeaderViewHolder holder) {

        setupHeaderHeight(holder);

        TCAutoScrollViewPager viewPager = holder.mAutoScrollViewPager;
        TCMainSliderAdapter adapter = new TCMainSliderAdapter(mContext, mHighLights);
        adapter.setOnHighLightClickListener(mHighlightListener);

        // Preserves the autoscroll current item on item update
        int currentItem = viewPager.getCurrentItem();

        // Setting an adapter puts the pager back on its first page, which is why the index read
        // above is restored after setup.
        viewPager.setAdapter(adapter);
        viewPager.initialize(adapter, mHighLights, holder.mLoaderContainer, holder.mTabLayout,mApiOffer);

        holder.mTabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(currentItem);
        viewPager.addOnPageChangeListener(this);

        // Record one page view
        if (TextUtils.equals(mHighLights.get(0).getFrom(), TCItem.FROM_CATALINA)) {
            ((TCBaseActivity) mContext).sendXitiNavigation(TCXitiTrack.SHOW_CARROUSSEL_LABEL, TCXitiTrack.ALIMENTARY_LABEL, TCUtils.normalizeString(mContext.getString(R.string.category_first)), mHighLights.get(0).getOfferId(), TCXitiTrack.ID_LEVEL_2_HOME);
        } else if (TextUtils.equals(mHighLights.get(0).getFrom(), TCItem.FROM_SHOPPING)) {
            ((TCBaseActivity) mContext).sendXitiNavigation(TCXitiTrack.SHOW_CARROUSSEL_LABEL, TCXitiTrack.SHOPPING_LABEL, TCUtils.normalizeString(((TCBaseActivity) mContext).getPreferences().getRetailer().getName()), mHighLights.get(0).getOfferId(), TCXitiTrack.ID_LEVEL_2_HOME);
        }
    }

    /**
     * Sets the header height from the screen width. Example: 1080 px wide gives 1080 * 0.78125 =
     * 843.75, cast to 843 px.
     */
    private void setupHeaderHeight(HeaderViewHolder holder) {
        final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        final ViewGroup.LayoutParams params = holder.mContainer.getLayoutParams();
        params.height = (int) (displayMetrics.widthPixels * 0.78125f);
        holder.mContainer.setLayoutParams(params);
    }

    /*
        Scrollview Header
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TCAutoScrollViewPager mAutoScrollViewPager;
        private TabLayout mTabLayout;
        private View mLoaderContainer;
        private View mContainer;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            mAutoScrollViewPager = (TCAutoScrollViewPager) itemView.findViewById(R.id.fragment_highlights);
            mTabLayout = (TabLayout) itemView.findViewById(R.id.fragment_tab_layout);
            mLoaderContainer = itemView.findViewById(R.id.progress_container);
            mContainer = itemView.findViewById(R.id.autoscroll_container);
        }
    }

    /*
        Loader view
     */

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private View mContainer;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.loading_container);
        }
    }

    /**
     * Keeps the footer row in the list but collapses it to zero height when nothing more can load
     * or there is no network; otherwise it takes a fixed 50 dp height for the loader.
     */
    private void bindFooterView(FooterViewHolder holder) {

        if (mLoadedMaxElement || !TCUtils.isNetworkAvailable(mContext)) { //nothing more to load, or device is not connected to network (wifi or data)
            holder.mContainer.getLayoutParams().height = 0; //no footer: 0 height
            holder.mContainer.requestLayout();
        } else {
            final float dp = 50f;
            holder.mContainer.getLayoutParams().height = (int) TCUtils.convertDpToPixel(dp, holder.mContainer.getContext());
            holder.mContainer.requestLayout();
        }
    }

    /*
        Offer view
     */

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageView;
        private TCTextView mBrandText;
        private TCTextView mDescriptionText;
        private TCTextView mDiscountText;
        private View mAddButton;
        private View mAddedView;
        private View mBonusContainer;
        private TCTextView mBonusText;
        private TCTextView mBonusDiscountValue;



        private final View mOfferCell;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.offer_image);
            mBrandText = (TCTextView) itemView.findViewById(R.id.offer_brand_text_view);
            mDescriptionText = (TCTextView) itemView.findViewById(R.id.offer_descriptin_text_view);
            mDiscountText = (TCTextView) itemView.findViewById(R.id.offer_discount_text_view);
            mAddButton = itemView.findViewById(R.id.offer_add_button);
            mAddedView = itemView.findViewById(R.id.offer_added);
            mBonusContainer = itemView.findViewById(R.id.offre_bonus);
            mBonusText = (TCTextView) itemView.findViewById(R.id.offre_bonus_text);
            mBonusDiscountValue = (TCTextView) itemView.findViewById(R.id.offer_bonus_discount);

            mOfferCell = itemView.findViewById(R.id.offer_detail_click_area);
        }
    }


    /**
     * Turns an adapter position into an index in mItems by skipping the header row; with
     * highlights, position 1 reads mItems[0].
     */
    private void bindContentView(ViewHolder holder, int position) {
        if(mHighLights!=null){
            position--;
        }

        // The item rides on the view's tag so the shared onClick can find which offer was tapped.
        holder.mOfferCell.setTag(mItems.get(position));
        holder.mOfferCell.setOnClickListener(this);

        bindBonus(holder, position);
        bindContent(holder, position);

    }

    private void bindBonus(ViewHolder holder, int position) {
        // Rows are recycled, so all bonus views are hidden first and each branch below only makes
        // visible what applies.
        holder.mBonusContainer.setVisibility(View.GONE);
        holder.mBonusDiscountValue.setVisibility(View.GONE);
        holder.mBonusText.setVisibility(View.GONE);

        TCItem item = mItems.get(position);

        final TCVideo video = item.getVideo();
        final TCQuiz quiz = item.getQuiz();

        // The bonus container shows whenever a video or quiz exists, whatever the basket state.
        if (video != null || quiz != null) {
            holder.mBonusContainer.setVisibility(View.VISIBLE);
        }

        // An unlocked offer not in the basket shows only the add button; otherwise the added state
        // shows and the bonus label is filled in.
        if (!item.isLocked() && !isInBasket(item)) {
            holder.mAddedView.setVisibility(View.GONE);
            holder.mAddButton.setVisibility(View.VISIBLE);
            holder.mAddButton.setTag(item);
            holder.mAddButton.setOnClickListener(this);
        } else {


            if (video != null || quiz != null) {
                holder.mBonusText.setTag(item);
                holder.mBonusText.setOnClickListener(this);

                // Example: video amount 1.5 with bonus 0 and quiz amount 1 with bonus 0.5 gives
                // amount 1.5 and remise 0.5.
                float amount = getAmount(video, quiz);
                float remise = getBonus(video, quiz);

                // The orange label is used when some part has an amount and no bonus; the text is
                // plural from 2 upward, so 1.5 takes the single form.
                if ((video != null && (video.getAmount() > 0 && video.getBonus() == 0)) || (quiz != null && (quiz.getAmount() > 0 && quiz.getBonus() == 0))) {
                    String amountString = TCUtils.formatPrice(amount, mContext.getString(R.string.euro_unit), true);
                    if (amount >= 2) {
                        holder.mBonusText.setText(String.format("%s %s", amountString, mContext.getString(R.string.bonus_text_many)));
                    } else {
                        holder.mBonusText.setText(String.format("%s %s", amountString, mContext.getString(R.string.bonus_text_single)));
                    }
                    holder.mBonusText.setVisibility(View.VISIBLE);
                    holder.mBonusText.setBackgroundResource(R.color.bonus_label_color_orange);
                } else {
                    // The blue label covers parts with neither amount nor bonus; the first branch
                    // needs both video and quiz present and empty.
                    if ((video != null && (video.getAmount() == 0 && video.getBonus() == 0)) && (quiz != null && (quiz.getAmount() == 0 && quiz.getBonus() == 0))) {
                        holder.mBonusText.setText(R.string.bonus_no_amount_video_quiz_text);
                        holder.mBonusText.setVisibility(View.VISIBLE);
                        holder.mBonusText.setBackgroundResource(R.color.bonus_label_color_blue);
                    } else if (video != null && (video.getAmount() == 0 && video.getBonus() == 0)) {
                        holder.mBonusText.setText(R.string.bonus_no_amount_video_text);
                        holder.mBonusText.setVisibility(View.VISIBLE);
                        holder.mBonusText.setBackgroundResource(R.color.bonus_label_color_blue);
                    } else if (quiz != null && (quiz.getAmount() == 0 && quiz.getBonus() == 0)) {
                        holder.mBonusText.setText(R.string.bonus_no_amount_quiz_text);
                        holder.mBonusText.setVisibility(View.VISIBLE);
                        holder.mBonusText.setBackgroundResource(R.color.bonus_label_color_blue);
                    }
                }

                // The discount line shows only when some bonus is above zero, whichever label was
                // picked.
                if (remise > 0) {
                    String remiseString = TCUtils.formatPrice(remise, mContext.getString(R.string.euro_unit), true);
                    holder.mBonusDiscountValue.setVisibility(View.VISIBLE);
                    holder.mBonusDiscountValue.setText(String.format(mContext.getString(R.string.bonus_discount_text), remiseString));
                }
            }

            holder.mAddedView.setVisibility(View.VISIBLE);
            holder.mAddButton.setVisibility(View.GONE);
        }
    }


    /**
     * Sums the bonus of whichever of video and quiz exist; returns 0 if neither exists.
     */
    private float getBonus(TCVideo video, TCQuiz quiz) {
        float remise = 0;
        if (video != null) {
            remise = remise + video.getBonus();
        }
        if (quiz != null) {
            remise = remise + quiz.getBonus();
        }
        return remise;
    }

    /**
     * Sums amounts only from parts whose bonus is zero, so a part with a bonus adds nothing here
     * and only counts in getBonus.
     */
    private float getAmount(TCVideo video, TCQuiz quiz) {
        float amount = 0;
        if (video != null && (video.getBonus() == 0)) {
            amount = amount + video.getAmount();
        }
        if (quiz != null && (quiz.getBonus() == 0)) {
            amount = amount + quiz.getAmount();
        }
        return amount;
    }

    private void bindContent(ViewHolder holder, int position) {
        // The placeholder shows until the picture URL loads; fit scales it to the image view size.
        TCApplication.getInstance().getPicasso().load(mItems.get(position).getPictureUrl()).placeholder(R.drawable.place_holder_small).fit().into(holder.mImageView);
        holder.mBrandText.setText(mItems.get(position).getTitle());


        // Shopping offers drop the description and give the title up to four lines; discount is
        // INVISIBLE, not GONE, so the row keeps its layout.
        if (Objects.equals(mItems.get(position).getFrom(), TCItem.FROM_SHOPPING)) {
            holder.mDescriptionText.setVisibility(View.GONE);
            holder.mDiscountText.setVisibility(View.INVISIBLE);
            holder.mBrandText.setMaxLines(4);
        } else {
            holder.mDescriptionText.setVisibility(View.VISIBLE);
            // API 24 and above take an explicit HTML mode; older versions only have the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.mDescriptionText.setText(Html.fromHtml(mItems.get(position).getSubtitle(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.mDescriptionText.setText(Html.fromHtml(mItems.get(position).getSubtitle()));
            }
            holder.mBrandText.setMaxLines(2);
            holder.mDiscountText.setVisibility(View.VISIBLE);
            // getDiscountValue is parsed as a float before formatting, so a non-numeric value
            // throws NumberFormatException here.
            String discount = TCUtils.formatPrice(Float.valueOf(mItems.get(position).getDiscountValue()), mContext.getString(R.string.euro_unit), true);
            holder.mDiscountText.setText(discount);
        }
    }

    /**
     * A signed-out user never has anything in the basket, so every offer shows its add button.
     */
    private boolean isInBasket(TCItem item) {
        boolean isInBasket = false;

        if (TCApplication.getInstance().getPreferences().isConnected()) {
            isInBasket = checkIfAlreadyHas(item);
        }
        return isInBasket;
    }

    private boolean checkIfAlreadyHas(TCItem item) {
        boolean isInBasket = false;

        // Catalina offers are matched in the retailer's Catalina basket, all others in the general
        // basket; ids are compared as strings after String.valueOf on the basket side.
        if (TextUtils.equals(item.getFrom(), TCItem.FROM_CATALINA)) {
            //Alimentaire
            for (TCCatalinaBasket basketApi : mCatalinaBasket) {
                if (TextUtils.equals(item.getId(), String.valueOf(basketApi.getOffer().getId()))) {
                    isInBasket = true;
                    break;
                }
            }
        } else {
            //Shopping
            for (TCBasketApi basketApi : mBasketApis) {
                if (TextUtils.equals(item.getId(), String.valueOf(basketApi.getId()))) {
                    isInBasket = true;
                    break;
                }
            }
        }

        return isInBasket;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer and one more for the header. Example: 10 items with
        // highlights gives 12, header at 0, offers at 1 to 10, footer at 11.
        return (mHighLights != null) ? mItems.size() + 2 : mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty item list makes every position the empty view; otherwise position 0 with
        // highlights is the header, the last position is the footer, and the rest are offers.
        return (mItems.size() == 0) ? TCConstants.EMPTY : (position == 0 && mHighLights != null) ? TCConstants.HEADER : ((mHighLights == null && position == mItems.size()) || (mHighLights != null && position == (mItems.size() + 1))) ? TCConstants.FOOTER : TCConstants.CONTENT;
    }

    @Override
    public void onClick(View v) {

        // All three clickable views carry their TCItem as tag, set during binding.
        TCItem offerClicked = (TCItem) v.getTag();
        if (mListener != null) {

            // Add button and detail area both go to the main listener; the flag tells it whether
            // the tap came from the add button.
            switch (v.getId()) {
                case R.id.offer_add_button:
                    offerClicked.setHomeImmediate(true);
                    mListener.onItemClick(offerClicked);
                    break;

                case R.id.offer_detail_click_area:
                    offerClicked.setHomeImmediate(false);
                    mListener.onItemClick(offerClicked);
                    break;
            }
        }
        // The bonus label goes to the separate bonus listener, checked apart from the main one so
        // either may be null.
        if (mBonusListener != null) {
            switch (v.getId()) {
                case R.id.offre_bonus_text:
                    offerClicked.setHomeImmediate(false);
                    mBonusListener.onItemClick(offerClicked);
                    break;
            }
        }
    }

    /*
        Infinite Scroll things
     */

    @Override
    public void onLoadMore() {
        // Runs only when idle and more pages remain; with no network the listener is told so and
        // mLoading stays false, so the next call tries again.
        if (!mLoading && !mLoadedMaxElement) {
            if (TCUtils.isNetworkAvailable(mContext)) {
                TCDebugLog.d(TAG, "onLoadMore");
                mLoading = true;
                // The footer refresh is posted to run later on the handler's looper, not during
                // the scroll callback that may call this method, since RecyclerView refuses
                // changes while scrolling or laying out.
                mHandler.post(new Runnable() {
                    public void run() {
                        // Uses the same footer position as getItemCount: item count, plus one with
                        // a header.
                        notifyItemChanged(mHighLights == null ? mItems.size() : mItems.size() + 1); // Calling adapter.notifyItemChanged()
                    }
                });

                // Requested right away; only the footer refresh waits on the handler.
                mLoadMoreListener.onLoadMore();
            } else {
                TCDebugLog.d(TAG, "onNetworkNotAvailable");
                mLoadMoreListener.onNetworkNotAvailable();
            }
        }
    }

    @Override
    public void onLoadComplete() {
        // Ends loading and keeps the current all-loaded flag.
        onLoadComplete(mLoadedMaxElement);
    }

    @Override
    public void onLoadComplete(boolean loadedMaxElement) {
        // Ignored unless a load is pending, so extra calls neither change the flag nor redraw the
        // footer.
        if (mLoading) {
            mLoadedMaxElement = loadedMaxElement;
            mLoading = false;
            notifyItemChanged(mHighLights == null ? mItems.size() : mItems.size() + 1);
        }
    }

    public void enableLoadMore(boolean enableLoadMore) {
        // Inverted into the all-loaded flag: passing false hides the footer and stops onLoadMore.
        mLoadedMaxElement = !enableLoadMore;
        notifyItemChanged(mHighLights == null ? mItems.size() : mItems.size() + 1);
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }

    /*
        Basket interaction
     */

    public void onBasketUpdate() {
        // Re-reads both basket snapshots and rebinds every row, so added and add-button states
        // follow the new basket.
        mCatalinaBasket = TCBasketManager.getInstance().getCatalinaBasketPerRetailer(mRetailerId);
        mBasketApis = TCBasketManager.getInstance().getBasket();
        notifyDataSetChanged();
    }

    /*
        Scroll interactions
     */

    public void checkLastItemVisibility() {
        // Passed to the scroll listener, so a load can start without the user scrolling when the
        // last row is already on screen.
        mEndlessRecyclerOnScrollListener.checkLastItemVisibility();
    }

    public TCItem getItemByPosition(int index) {
        // Index into mItems, not an adapter position; the header row is not counted.
        return mItems.get(index);
    }

    public int getItemPositionById(String itemId) {
        int position = -1;
        // Returns the first matching index in mItems, unshifted by the header, or -1 when no item
        // has that id.
        for (int i = 0; i < mItems.size(); i++) {
            if (TextUtils.equals(mItems.get(i).getId(), itemId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /*
        Empty List
     */

    private class EmptyListViewHolder extends RecyclerView.ViewHolder {

        private TCTextView mText;

        /**
         * Holds the empty-list text view; the adapter never binds it, so the layout's own text is
         * shown.
         */
        public EmptyListViewHolder(View itemView) {
            super(itemView);
            mText = (TCTextView) itemView.findViewById(R.id.home_unit_empty_list);
        }
    }

    /*
        Page change listener (track high lights page view)
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // The bound check keeps a page index beyond the highlights list from being read.
        if(position < mHighLights.size()) {
            TCHighlight highlight = mHighLights.get(position);

            // Check highlights for null values
            if ((highlight.getOfferId() != null) && !(TextUtils.isEmpty(highlight.getOfferId()))) {

                // Sends a tracking event only for highlights with a non-empty offer id, labelled
                // food for Catalina and with the retailer name for shopping; other sources send
                // nothing.
                if (TextUtils.equals(highlight.getFrom(), TCItem.FROM_CATALINA)) {
                    ((TCBaseActivity) mContext).sendXitiNavigation(TCXitiTrack.SHOW_CARROUSSEL_LABEL, TCXitiTrack.ALIMENTARY_LABEL, TCUtils.normalizeString(mContext.getString(R.string.category_first)), highlight.getOfferId(), TCXitiTrack.ID_LEVEL_2_HOME);
                } else if (TextUtils.equals(mHighLights.get(position).getFrom(), TCItem.FROM_SHOPPING)) {
                    ((TCBaseActivity) mContext).sendXitiNavigation(TCXitiTrack.SHOW_CARROUSSEL_LABEL, TCXitiTrack.SHOPPING_LABEL, TCUtils.normalizeString(((TCBaseActivity) mContext).getPreferences().getRetailer().getName()), highlight.getOfferId(), TCXitiTrack.ID_LEVEL_2_HOME);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
