/*
 * Shows a shopping basket as one sticky-header list: a total-amount row, then the Catalina basket
 * entries, then the API basket entries, then one hidden trailing row. onBindViewHolder maps each
 * adapter position onto one of the two lists and hands it to an overloaded bindViewHolder, while
 * getHeaderId and onBindHeaderViewHolder group the rows under a course header and a shopping
 * header. The adapter also registers scroll, touch and intercept listeners on the TCRecyclerView.
 * Together they turn a tap on the top-left retailer area of the sticky header into a call to the
 * basket activity. Removals and bonus clicks are passed to that activity, and update or removeItem
 * rebind every row.
 */
package com.tf1.conso.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.model.basket.TCBasketApi;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.basket.TCOffer;
import com.tf1.conso.model.login.TCUserProfileHolder;
import com.tf1.conso.model.offers.TCQuiz;
import com.tf1.conso.model.offers.TCVideo;
import com.tf1.conso.ui.activity.TCBasketActivity;
import com.tf1.conso.ui.view.TCRecyclerView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class TCStickyRecyclerHeadersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        StickyRecyclerHeadersAdapter {

    /**
     * View types from getItemViewType. Only position 0 uses CATALINA_HEADER; every other row is
     * ITEM and is inflated as an ItemViewHolder.
     */
    private final static int CATALINA_HEADER = 1;
    private final static int ITEM = 2;

    private TCRecyclerView mRecyclerView;
    /**
     * Held by reference. getCatalinaList hands out this same list, and removeItem and update
     * change what the adapter sees, so position math always reads the current sizes.
     */
    private ArrayList<TCCatalinaBasket> mCatalinaBasket;
    private ArrayList<TCBasketApi> mApiBasket;
    private TCBasketActivity mBasketActivity;

    /**
     * Header ids returned by getHeaderId, so the sticky-header library groups rows by them. They
     * are a separate value space from the view types above, even though the numbers match.
     */
    private final static int SHOPPING_HEADER = 2;
    private final static int ITEM_CATALINA_HEADER = 1;
    private shoppingOfferClickListener mListener;

    /**
     * Retailer image drawn into the course header. It is set only through update.
     */
    private Bitmap mRetailerBitmap;
    /**
     * True while the first visible row is the amount row or a Catalina row, which is where the
     * course header shows the retailer container. Both touch listeners need this flag before they
     * react.
     */
    private boolean mRetailerVisible = true;
    /**
     * Hit area for the retailer image, anchored at the recycler view's top-left corner. The
     * constructor sizes it.
     */
    private final RectF mRectRetailer = new RectF();
    /**
     * Set when a press starts inside the retailer area and cleared by any other intercepted event.
     * The touch listener fires only on a release that follows such a press.
     */
    private boolean mIsRetailerClicked = false;

    public interface shoppingOfferClickListener {
        void onShoppingOfferClicked(String id);
    }

    /**
     * Wires the listeners into the recycler view before storing the lists. The view's context is
     * used for the dp conversion, so the hit rectangle is 80 by 50 dp at the origin whatever the
     * screen density.
     */
    public TCStickyRecyclerHeadersAdapter(TCBasketActivity activity, ArrayList<TCBasketApi> list,
                                          ArrayList<TCCatalinaBasket> baskets, TCRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(getScrollListener());

        int retailerImageWidth = (int) TCUtils.convertDpToPixel(80, mRecyclerView.getContext());
        int retailerImageHeight = (int) TCUtils.convertDpToPixel(50, mRecyclerView.getContext());
        mRectRetailer.set(0, 0, retailerImageWidth, retailerImageHeight);

        mRecyclerView.setOnTouchListener(getTouchListener());
        mRecyclerView.setInterceptTouchEventListener(getInterceptListener());
        mCatalinaBasket = baskets;
        mApiBasket = list;
        mBasketActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (viewType == CATALINA_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_amount_unit, parent, false);
            viewHolder = new AmountViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_unit, parent, false);
            viewHolder = new ItemViewHolder(view);
        }

        return viewHolder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Position layout: 0 is the total, 1..C are Catalina entries, C+1..C+A are API entries,
        // and C+A+1 is the hidden row. For example, with C=2 and A=3, positions 1 and 2 map to
        // Catalina indexes 0 and 1, positions 3 to 5 map to API indexes 0 to 2, and position 6 is
        // hidden.
        if (position == 0) {
            bindViewHolder((AmountViewHolder)holder, getAmount(((AmountViewHolder) holder).mContext));
        }
        else if(position <= mCatalinaBasket.size())
        {
            ((ItemViewHolder) holder).mContainer.setVisibility(View.VISIBLE);
            // Subtracting one skips the amount row. The list index, not the adapter position, is
            // what the remove listener later passes back to the activity.
            final TCCatalinaBasket basket = mCatalinaBasket.get(position - 1);
            bindViewHolder((ItemViewHolder) holder, basket, position - 1);
        }
        else if(position - mCatalinaBasket.size() - 1 < mApiBasket.size())
        {
            ((ItemViewHolder) holder).mContainer.setVisibility(View.VISIBLE);
            // Subtracting C+1 skips the amount row and every Catalina row.
            final TCBasketApi basket = mApiBasket.get(position - mCatalinaBasket.size() - 1);
            bindViewHolder((ItemViewHolder)holder, basket, position - mCatalinaBasket.size() - 1);
        }
        else {
            ((ItemViewHolder) holder).mContainer.setVisibility(View.GONE);
            ((ItemViewHolder) holder).mBonusContainer.setVisibility(View.GONE);

            ((ItemViewHolder) holder).mExpireAtTextView.setVisibility(View.GONE);
        }

    }

    private void bindViewHolder(AmountViewHolder holder, String amount){
        holder.mAmountTextView.setText(amount);
    }

    /**
     * Binds an API basket entry. Holders are recycled between API and Catalina rows, so every view
     * this overload touches is set explicitly. That covers the visibilities, the 3-line title, and
     * the clickable container, which the Catalina overload turns off again.
     */
    private void bindViewHolder(ItemViewHolder holder, final TCBasketApi basket, final int position){
        TCApplication
                .getInstance()
                .getPicasso()
                .load(basket.getPictureUrl())
                .placeholder(R.drawable.place_holder_highlights)
                .into(holder.mIcon);

        // API entries never show the bonus block or the price.
        holder.mBonusContainer.setVisibility(View.GONE);
        holder.mBonusDiscountValue.setVisibility(View.INVISIBLE);

        // EXPIRE AT
        holder.mExpireAtTextView.setVisibility(View.INVISIBLE);
        holder.mExpireTimeTextView.setVisibility(View.VISIBLE);

        // The title is cleared first so a recycled holder never keeps an earlier entry's title
        // when this one has none.
        holder.mTitleTextView.setText("");
        if(!TextUtils.isEmpty(basket.getTitle())) {
            holder.mTitleTextView.setText(basket.getTitle().toUpperCase());
        }
        holder.mTitleTextView.setMaxLines(3);
        holder.mTitleTextView.setLines(3);

        holder.mDescriptionTextView.setVisibility(View.GONE);
        holder.mExpireTimeTextView.setText(getExpireDate(basket.getExpirationDate(), holder.mContext));
        holder.mAmountTextView.setVisibility(View.INVISIBLE);

        holder.mRemoveButton.setVisibility(View.VISIBLE);
        holder.mRemoveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the API list index captured at bind time. Stale indexes are avoided
                // because removeItem calls notifyDataSetChanged, which rebinds every row with
                // fresh indexes.
                mBasketActivity.remove(basket, position);
            }
        });

        holder.mContainer.setClickable(true);

        // A container click is reported with the entry id only when a listener has been set with
        // setOnShoppingOfferClickListener.
        holder.mContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onShoppingOfferClicked(basket.getId());
                }
            }
        });
    }

    /**
     * Builds a relative expiry label. Today's date is truncated to midnight, and any expiry before
     * that midnight counts as expired. Otherwise TCUtils.daysBetween decides the wording: more
     * than 1 day uses the plural format, exactly 1 uses the joined single-day format, and 0 or
     * less uses the today wording. A null date also counts as expired.
     */
    private String getExpireDate(Date date, Context context) {

        String expiryDateText = null;

        if (date == null) {
            expiryDateText = context.getString(R.string.expired);
        } else {
            Calendar calendar = Calendar.getInstance();
            // Zeroing the time fields compares against the start of today. Because of this, an
            // offer expiring later today is not reported as expired.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date currentDate = calendar.getTime();

            long currentTime = currentDate.getTime();
            long expiryTime = date.getTime();
            if (currentTime > expiryTime) {
                expiryDateText = context.getString(R.string.expired);
            } else {
                long diff = TCUtils.daysBetween(currentDate, date);
                // Narrowed to int so it can fill the integer format argument of the day strings.
                int diffDays = (int) diff;
                if (diffDays > 1) {
                    expiryDateText = String.format(context.getString(R.string.expire_in_days), diffDays);
                } else {
                    if(diffDays == 1) {
                        // The single-day text is built by joining two resources with a space. That
                        // joined string is then used as the format for the number 1.
                        String todayExpiryTextFormat = context.getString(R.string.offer_details_expire_in)
                                + " "
                                + context.getString(R.string.detail_expire_in_day);
                        expiryDateText = String.format(todayExpiryTextFormat, 1);
                    } else {
                        expiryDateText = String.format(context.getString(R.string.basket_expire), context.getString(R.string.today));
                    }
                }

            }
        }

        return expiryDateText;
    }

    /**
     * Binds a Catalina entry. It shows a one-line title and a description whose first letter is
     * capitalised, sets the expiry label from the entry's status, and shows the price and the
     * bonus block. It also undoes the clickable container left by an API binding.
     */
    private void bindViewHolder(ItemViewHolder holder, final TCCatalinaBasket catalinaBasket, final int position){
        final TCOffer offer = catalinaBasket.getOffer();

        TCApplication
                .getInstance()
                .getPicasso()
                .load(offer.getPictureUrl())
                .placeholder(R.drawable.place_holder_highlights)
                .into(holder.mIcon);

        holder.mTitleTextView.setText("");
        if(!TextUtils.isEmpty(offer.getTitle())) {
            holder.mTitleTextView.setText(offer.getTitle().toUpperCase());
        }

        holder.mTitleTextView.setMaxLines(1);
        holder.mTitleTextView.setLines(1);

        holder.mDescriptionTextView.setText("");
        if(!TextUtils.isEmpty(offer.getSubtitle())) {
            // This is safe because the isEmpty check guarantees at least one character for
            // substring(0,1).
            String description = offer.getSubtitle().substring(0,1).toUpperCase() +
                    offer.getSubtitle().substring(1);
            holder.mDescriptionTextView.setText(description);
        }
        holder.mDescriptionTextView.setVisibility(View.VISIBLE);

        setupExpirationLabel(holder, catalinaBasket);
        holder.mAmountTextView.setVisibility(View.VISIBLE);
        holder.mAmountTextView.setText(TCUtils.formatPrice(catalinaBasket.getAmount(),
                holder.mContext.getString(R.string.euro_unit), true));

        // Only activated entries can be removed. INVISIBLE keeps the button's space, so rows stay
        // aligned.
        if (catalinaBasket.getStatus() != TCConstants.CATALINA_BASKET_ACTIVATED) {
            holder.mRemoveButton.setVisibility(View.INVISIBLE);
        } else {
            holder.mRemoveButton.setVisibility(View.VISIBLE);
            holder.mRemoveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBasketActivity.remove(catalinaBasket, position);
                }
            });
        }

        bindBonus(holder, catalinaBasket);

        // Clears any listener attached while this holder showed an API entry.
        holder.mContainer.setOnClickListener(null);
        holder.mContainer.setClickable(false);
    }

    /**
     * Chooses the bonus label from the offer's video and quiz. Everything is hidden first, and the
     * block is shown only when at least one exists. The first matching branch sets the label text.
     * The discount value is shown independently, whenever the summed bonus is above zero.
     */
    private void bindBonus(final ItemViewHolder holder, final TCCatalinaBasket catalinaBasket){
        holder.mBonusContainer.setVisibility(View.GONE);
        holder.mBonusDiscountValue.setVisibility(View.GONE);
        holder.mBonusText.setVisibility(View.GONE);

        Context context = holder.itemView.getContext();

        TCVideo video = catalinaBasket.getOffer().getVideo();
        TCQuiz quiz = catalinaBasket.getOffer().getQuiz();

        if(video != null || quiz != null) {

            holder.mBonusContainer.setVisibility(View.VISIBLE);

            // Tapping the label sends the whole basket entry to the activity's bonusClick.
            holder.mBonusText.setOnClickListener(getBonusClickListener(catalinaBasket));

            float total = getAmount(video, quiz);
            float bonusAmount = getBonus(video, quiz);

            // This branch has priority. If either part has a positive amount and no bonus, the
            // label is orange and shows the summed amounts from getAmount. Example: video 1.5 with
            // bonus 0 and quiz 1 with bonus 0 give a total of 2.5, which uses the plural text.
            // Video 1 with bonus 0 and quiz 0 with bonus 0 give 1 and the singular text.
            if ((video != null && video.getAmount() > 0 && video.getBonus() == 0) ||
                    (quiz != null && quiz.getAmount() > 0 && quiz.getBonus() == 0))
            {
                String bonus = TCUtils.formatPrice(total, context.getString(R.string.euro_unit), true);

                // The threshold of 2 splits the plural text from the singular text.
                if(total >= 2){
                    holder.mBonusText.setText(String.format("%s %s", bonus, context.getString(R.string.bonus_text_many)));
                } else {
                    holder.mBonusText.setText(String.format("%s %s", bonus, context.getString(R.string.bonus_text_single)));
                }
                holder.mBonusText.setVisibility(View.VISIBLE);
                holder.mBonusText.setBackgroundResource(R.color.bonus_label_color_orange);
            }

            else if (video != null && video.getAmount() == 0 && video.getBonus() == 0 && quiz != null && quiz.getAmount() == 0 && quiz.getBonus() == 0)
            {
                holder.mBonusText.setText(R.string.bonus_no_amount_video_quiz_text);
                holder.mBonusText.setVisibility(View.VISIBLE);
                holder.mBonusText.setBackgroundResource(R.color.bonus_label_color_blue);
            }

            else if (video != null && video.getAmount() == 0 && video.getBonus() == 0)
            {
                holder.mBonusText.setText(R.string.bonus_no_amount_video_text);
                holder.mBonusText.setVisibility(View.VISIBLE);
                holder.mBonusText.setBackgroundResource(R.color.bonus_label_color_blue);
            }

            else if (quiz != null && quiz.getAmount() == 0 && quiz.getBonus() == 0)
            {
                holder.mBonusText.setText(R.string.bonus_no_amount_quiz_text);
                holder.mBonusText.setVisibility(View.VISIBLE);
                holder.mBonusText.setBackgroundResource(R.color.bonus_label_color_blue);
            }

            // Example: video bonus 0.5 and quiz bonus 1 give 1.5, formatted into the discount
            // text.
            if (bonusAmount > 0) {
                String bonus = TCUtils.formatPrice(bonusAmount, context.getString(R.string.euro_unit), true);
                holder.mBonusDiscountValue.setVisibility(View.VISIBLE);

                holder.mBonusDiscountValue.setText(String.format(context.getString(R.string.bonus_discount_text), bonus));
            }
        }
    }

    /**
     * Sums the bonus of whichever parts exist. A missing part adds 0.
     */
    private float getBonus(TCVideo video, TCQuiz quiz) {
        float bonusAmount = 0.0f;

        if(video != null){
            bonusAmount += video.getBonus();
        }

        if(quiz != null){
            bonusAmount += quiz.getBonus();
        }
        return bonusAmount;
    }

    /**
     * Only parts without a bonus count, so a part with a bonus never adds its amount to the orange
     * label total.
     */
    private float getAmount(TCVideo video, TCQuiz quiz) {
        float total = 0.0f;

        if(video != null && video.getBonus() == 0){
            total += video.getAmount();
        }

        if(quiz != null && quiz.getBonus() == 0){
            total += quiz.getAmount();
        }

        return total;
    }

    @NonNull
    private OnClickListener getBonusClickListener(final TCCatalinaBasket catalinaBasket) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBasketActivity.bonusClick(catalinaBasket);
            }
        };
    }

    /**
     * Resets both expiry views, then fills one of them by status. Activated entries show the
     * expiry date. Pending-submission entries show a fixed label when the user has a holder for
     * the retailer, and otherwise switch to the second view with a send date. Pending-validation
     * entries show their label, and other statuses set no text here.
     */
    private void setupExpirationLabel(ItemViewHolder holder, TCCatalinaBasket catalinaBasket){
        // Dates appear as day/month/year in the default locale, for example 05/03/2024.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        holder.mExpireAtTextView.setVisibility(View.INVISIBLE);
        holder.mExpireTimeTextView.setVisibility(View.VISIBLE);

        switch (catalinaBasket.getStatus()){
            case TCConstants.CATALINA_BASKET_ACTIVATED:
                holder.mExpireTimeTextView.setText(String.format(mBasketActivity.getString(R.string.basket_expire_at), sdf.format(catalinaBasket.getExpiredAt())));
                break;

            case TCConstants.CATALINA_BASKET_PENDING_SUBMISSION:
                if(hasHolder(catalinaBasket)){
                    holder.mExpireTimeTextView.setText(R.string.basket_expiration_label_pending_submission);
                } else {
                    holder.mExpireAtTextView.setVisibility(View.VISIBLE);
                    holder.mExpireTimeTextView.setVisibility(View.INVISIBLE);
                    holder.mExpireAtTextView.setText(String.format(mBasketActivity.getString(R.string.basket_send_date), sdf.format(catalinaBasket.getExpiredAt())));
                }


                break;
            case TCConstants.CATALINA_STATUS_PENDING_VALIDATION:
                holder.mExpireTimeTextView.setText(R.string.basket_expiration_label_pending_validation);
                break;
            default:break;
        }
    }
    
    /**
     * Compares each holder's retailer id, turned into a String, with the basket's retailer id.
     * TextUtils.equals gives false rather than throwing when the basket id is null. If there are
     * no holders the result is false.
     */
    private boolean hasHolder(TCCatalinaBasket catalinaBasket) {
        if(mBasketActivity.getPreferences().getUserHolders() != null) {
            for(TCUserProfileHolder holder : mBasketActivity.getPreferences().getUserHolders()){
                if(TextUtils.equals(String.valueOf(holder.getRetailerId()),catalinaBasket.getRetailerId())) {
                    return true;
                }
            }
        }
        return false;
     }

    @Override
    public long getHeaderId(int position) {
        // Every row after the last Catalina row is grouped under the shopping header, but only
        // when the API list is non-empty. When the API list is empty, the hidden trailing row also
        // falls under the course header.
        return position > mCatalinaBasket.size() && mApiBasket.size() != 0 ? SHOPPING_HEADER : ITEM_CATALINA_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_unit, parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * One header layout serves both groups. The retailer container is shown by default and hidden
     * for the shopping group, which is why mRetailerVisible also tracks the Catalina section.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder holderHeader = (HeaderViewHolder)holder;

        final Context context = holderHeader.mContext;

        holderHeader.mRetailerContainer.setVisibility(View.VISIBLE);

        // A null bitmap leaves whatever image the header view already holds.
        if(mRetailerBitmap != null) {
            holderHeader.mRetailerImageView.setImageBitmap(mRetailerBitmap);
        }

        String headerText;
        // Same test as getHeaderId, so the text always matches the group the row belongs to.
        if (position > mCatalinaBasket.size() && mApiBasket.size() != 0) {
            headerText = context.getString(R.string.basket_header_shopping);
        }else{
            headerText = context.getString(R.string.basket_header_course);
        }

        if(position > mCatalinaBasket.size() && mApiBasket.size() != 0) {
            holderHeader.mRetailerContainer.setVisibility(View.GONE);
        }

        holderHeader.mHeaderTextView.setText(headerText);
    }

    @Override
    public int getItemCount() {
        return  mCatalinaBasket.size() + mApiBasket.size() + 2; // amount row plus a trailing hidden row
    }

    /**
     * Total shown in the amount row. It adds each entry's amount plus any positive video and quiz
     * bonus, over the entries returned by TCUtils.checkStatusValidation. Example: an amount of 2
     * with a video bonus of 0.5 contributes 2.5.
     */
    public String getAmount(Context context){
        Double result = 0.0;

        for (TCCatalinaBasket basket : TCUtils.checkStatusValidation(mCatalinaBasket)) {
            result += basket.getAmount();

            if(basket.getOffer().getVideo() != null && basket.getOffer().getVideo().getBonus() > 0){
                result += basket.getOffer().getVideo().getBonus();
            }
            if(basket.getOffer().getQuiz() != null && basket.getOffer().getQuiz().getBonus() > 0){
                result += basket.getOffer().getQuiz().getBonus();
            }
        }

        return TCUtils.formatPrice(result, context.getString(R.string.euro_unit), false);
    }

    /**
     * position is an index into the chosen list, not an adapter position. Rebinding every row also
     * refreshes the total and the indexes captured by the remove listeners.
     */
    public void removeItem(boolean isapi, int position){
        if(isapi){
            mApiBasket.remove(position);
        }else{
            mCatalinaBasket.remove(position);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
            if(position == 0){
                return CATALINA_HEADER;
            }
            else
                return ITEM;
    }

    /**
     * Holds the views of a sticky header. Its context supplies the header strings.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mHeaderTextView;
        private Context mContext;
        private ImageView mRetailerImageView;
        private View mRetailerContainer;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mHeaderTextView = (TextView) itemView.findViewById(R.id.header_textview);
            mRetailerImageView = (ImageView) itemView.findViewById(R.id.retailer_image_view);
            mRetailerContainer = itemView.findViewById(R.id.retailer_container);
            mContext = mHeaderTextView.getContext();
        }
    }


    /**
     * Holds the total-amount row bound at position 0.
     */
    public class AmountViewHolder extends RecyclerView.ViewHolder{

        private TextView mAmountTextView;
        private Context mContext;

        public AmountViewHolder(View itemView) {
            super(itemView);
            mAmountTextView = (TextView) itemView.findViewById(R.id.amount_textview);
            mContext = mAmountTextView.getContext();
        }
    }

    /**
     * Shared by Catalina and API rows, so each bind must set every view it relies on.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIcon;
        private TextView mTitleTextView;
        private TextView mDescriptionTextView;
        private TextView mExpireTimeTextView;
        private TextView mExpireAtTextView;
        private TextView mBonusDiscountValue;
        private TextView mAmountTextView;
        private View mRemoveButton;
        private View mContainer;
        private Context mContext;

        private View mBonusContainer;
        private TextView mBonusText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mTitleTextView = (TextView) itemView.findViewById(R.id.title_textview);
            mDescriptionTextView = (TextView) itemView.findViewById(R.id.description_textview);
            mExpireTimeTextView = (TextView) itemView.findViewById(R.id.time_textview);
            mBonusDiscountValue = (TextView) itemView.findViewById(R.id.bonus_discount_value);
            mAmountTextView = (TextView) itemView.findViewById(R.id.amount_textview);
            mRemoveButton = itemView.findViewById(R.id.remove_button);
            mExpireAtTextView = (TextView) itemView.findViewById(R.id.expire_at_text);
            mContainer = itemView.findViewById(R.id.container);
            // The context is taken from the remove button and used to resolve strings and format
            // the expiry text.
            mContext = mRemoveButton.getContext();

            mBonusContainer = itemView.findViewById(R.id.offre_bonus);
            mBonusText = (TextView) itemView.findViewById(R.id.offre_bonus_text);
        }
    }

    public ArrayList<TCCatalinaBasket> getCatalinaList(){
        return mCatalinaBasket;
    }

    public ArrayList<TCBasketApi> getApiList(){
        return mApiBasket;
    }

    /**
     * Returns a Catalina list index, so the adapter position is one higher, or -1 if no entry
     * matches. Integer.valueOf throws NumberFormatException when id is not numeric.
     */
    public int getItemPositionById(String id){
        for (int i = 0; i < mCatalinaBasket.size();i++) {
            if (Objects.equals(mCatalinaBasket.get(i).getOffer().getId(), Integer.valueOf(id))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Takes a Catalina list index and throws if it is out of range.
     */
    public TCCatalinaBasket getItemByPosition(int position){
        return mCatalinaBasket.get(position);
    }

    /**
     * Uses the entry's equals through indexOf and gives -1 when the entry is absent.
     */
    public int getPosition(TCCatalinaBasket selectedOffer) {
        return mCatalinaBasket.indexOf(selectedOffer);
    }

    /**
     * Replaces both lists and the retailer bitmap, then rebinds everything, including the headers
     * that show the new bitmap.
     */
    public void update(ArrayList<TCBasketApi> basketApis, ArrayList<TCCatalinaBasket> catalinaBasket, Bitmap bitmap) {
        mApiBasket = basketApis;
        mCatalinaBasket = catalinaBasket;
        mRetailerBitmap = bitmap;
        notifyDataSetChanged();
    }

    public void setOnShoppingOfferClickListener(shoppingOfferClickListener listener){
            mListener = listener;
    }

    /**
     * The visibility flag is recomputed only when the scroll state changes, not on every scrolled
     * pixel. It requires a LinearLayoutManager, because of the cast.
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                final int firstPos = layoutManager.findFirstVisibleItemPosition();
                // The first visible position is C or less while the amount row or a Catalina row
                // is at the top. Example: with C=2, positions 0 to 2 keep the retailer tappable.
                if (firstPos <= mCatalinaBasket.size() ) {
                    mRetailerVisible = true;
                } else {
                    mRetailerVisible = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
    }

    /**
     * Completes a retailer tap. A release inside the hit rectangle, after a press there while the
     * retailer header is visible, clears the flag and opens the retailer screen. It returns false
     * so the event is never consumed here.
     */
    public View.OnTouchListener getTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP && mIsRetailerClicked && mRetailerVisible) {
                    if (mRectRetailer.contains(event.getX(), event.getY())) {
                        mIsRetailerClicked = false;
                        mBasketActivity.startRetailerActivity();
                    }
                }
                return false;
            }
        };
    }

    /**
     * Starts a retailer tap. A press inside the hit rectangle while the retailer header is visible
     * sets the flag and returns true. Any other event clears the flag, so a press elsewhere
     * cancels a pending tap.
     */
    public TCRecyclerView.InterceptTouchEventListener getInterceptListener() {
        return new TCRecyclerView.InterceptTouchEventListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_DOWN) && mRetailerVisible) {
                    if (mRectRetailer.contains(event.getX(), event.getY())) {
                        mIsRetailerClicked = true;
                        return true;
                    }
                }
                mIsRetailerClicked = false;
                return false;
            }
        };
    }

}
