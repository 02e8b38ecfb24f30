/*
 * Draws a vertical bar chart straight onto a canvas: one thick vertical line per data item over a
 * full-height background line, a short lowercase title under each bar, and four value labels down
 * the left edge. setDrawChart supplies the maximum and the items. The bar unit width is derived
 * from the view width there and again in onSizeChanged, and it also sets both stroke widths.
 * onDraw then lays every bar out on a grid of three units per item.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.model.TCChartData;

import java.util.ArrayList;

public class TCBarChart extends View  {
    /**
     * Private fields
     */
    private float mMaxValue;

    private Paint mBackground;

    private Paint mFill;

    /**
     * Horizontal grid step in pixels. Each item takes three units of the usable width, and the bar
     * stroke is one unit wide.
     */
    private float mUnit;

    private ArrayList<TCChartData> mChartData;

    private float mPaddingBottom;

    private float mPaddingLeft;

    private float mPaddingRight;

    private float mVerticalAxisSpacing;

    private Paint mPaint;

    private Paint mVerticalPaint;

    public TCBarChart(Context context) {
        super(context);
        initialize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mChartData.size() > 0) {
            // Example: 300 px of usable width (width minus both paddings) and 5 items give 300 /
            // 15 = 20 px per unit. With no items, the previous unit is kept.
            mUnit = ((w - (mPaddingRight + mPaddingLeft))) / (mChartData.size() * 3);
        }
        initializeStroke();
    }

    public TCBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TCBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        mChartData = new ArrayList<>();

        mBackground = new Paint();
        mBackground.setColor(ContextCompat.getColor(getContext(),R.color.chart_background_color));
        mBackground.setStyle(Paint.Style.FILL);

        mFill = new Paint();
        mFill.setColor(ContextCompat.getColor(getContext(),R.color.chart_fill_color));
        mFill.setStyle(Paint.Style.FILL);

        // The bottom padding reserves the strip where the titles are drawn at half its height.
        mPaddingBottom = TCUtils.convertDpToPixel(30.0f, getContext());
        mPaddingLeft = TCUtils.convertDpToPixel(0, getContext());
        mPaddingRight = TCUtils.convertDpToPixel(5.0f, getContext());
        mVerticalAxisSpacing = TCUtils.convertDpToPixel(0, getContext());

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_horizontal_axis_text_color));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(TCUtils.convertDpToPixel(13.0f, getContext()));
        mPaint.setTypeface(TCApplication.getInstance().getFont().getByName("SourceSansPro-Semibold.otf"));

        mVerticalPaint = new Paint();
        mVerticalPaint.setAntiAlias(true);
        mVerticalPaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_vertical_axis_text_color));
        mVerticalPaint.setStyle(Paint.Style.FILL);
        mVerticalPaint.setTextSize(TCUtils.convertDpToPixel(13.0f, getContext()));
        mVerticalPaint.setTypeface(TCApplication.getInstance().getFont().getByName("SourceSansPro-Semibold.otf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Positions are 1-based because the x formula below relies on position 1 being the first
        // bar.
        for (int i = 0; i < mChartData.size(); i++) {
            drawBackgroundProgress(canvas, i + 1, mChartData.get(i));
            drawProgress(canvas, i + 1, mChartData.get(i));
        }
        drawVerticalAxis(canvas);
    }

    private void drawVerticalAxis(final Canvas canvas) {
        final Rect bounds = new Rect();
        // The maximum label is drawn with its baseline at its own text height, so it sits flush
        // with the top edge.
        mVerticalPaint.getTextBounds(String.valueOf((int)getMaxVerticalAxis()), 0, 2, bounds);
        canvas.drawText(String.valueOf((int)getMaxVerticalAxis()), mVerticalAxisSpacing, bounds.height(), mVerticalPaint);
        mVerticalPaint.getTextBounds(String.valueOf(0), 0, 1, bounds);
        canvas.drawText(String.valueOf(0), (bounds.width()/2) + mVerticalAxisSpacing, getHeight() - mPaddingBottom, mVerticalPaint);
        // The plot height is split into thirds. Intermediate labels go at one and two thirds down,
        // each showing the axis maximum minus that many thirds, truncated to int; a maximum of 60
        // gives 40 and 20. Single-digit labels shift right by half the width last measured, which
        // on the first pass is the "0" label.
        final float unit = (getHeight() - mPaddingBottom) / 3.0f;
        for (int i = 1; i <3; i++) {
            final String text = String.valueOf((int) (getMaxVerticalAxis() - (getMaxVerticalAxis() / 3.0f) * i));
            final int topSpacing = text.length() > 1 ? 0 : (bounds.width() / 2);
            mVerticalPaint.getTextBounds(text, 0, text.length(), bounds);
            canvas.drawText(text, topSpacing + mVerticalAxisSpacing, i * unit + (bounds.height()/2), mVerticalPaint);
        }
    }
    /**
     * Rounds the maximum up to the next multiple of ten. Example: 47 gives 47 - 7 + 10 = 50, 40
     * stays 40, and 0 falls back to 60 so the bar heights never divide by zero.
     */
    private float getMaxVerticalAxis() {
        // if max value is zero, use default value 60.
        return mMaxValue == 0 ? 60.0f : (mMaxValue % 10 == 0 ? mMaxValue : (mMaxValue - mMaxValue%10 + 10));
    }

    private void drawProgress(Canvas canvas, int position, TCChartData data) {
        // Simplifies to 3 × unit × position − unit / 2 + left padding. Example: unit 20 gives
        // centres 50, 110, 170…, and with stroke width 20 bar 1 covers 40 to 60.
        float startX = position * (mUnit * 2) + mUnit / 2 + (position - 1) * mUnit + mPaddingLeft;
        float stopY = getHeight() - mPaddingBottom;
        // The bar grows upward from the baseline in proportion to amount / axis maximum. Example:
        // plot height 300, amount 25 and axis 50 give a top at 300 − 150 = 150.
        float startY = getHeight() - mPaddingBottom - (getHeight() - mPaddingBottom) * (data.getAmount() / getMaxVerticalAxis());
        canvas.drawLine(startX, stopY, startX, startY, mFill);
    }

    private void drawBackgroundProgress(Canvas canvas, int position, TCChartData data) {
        float startX = position * (mUnit * 2) + mUnit / 2 + (position - 1) * mUnit + mPaddingLeft;
        float startY = 0;
        float stopY = getHeight() - mPaddingBottom;

        canvas.drawLine(startX, startY, startX, stopY, mBackground);

        // Drawing the title text.
        int titleLength = 3;
        // Titles are cut to at most three characters; shorter titles are used whole, so substring
        // never exceeds the length.
        if (data.getTitle().length() <= 3) {
            titleLength = data.getTitle().length();
        }
        final Rect bounds = new Rect();
        String title = data.getTitle().substring(0, titleLength).toLowerCase();
        title = TCUtils.capitalize(title);
        // Items with a zero amount get the "empty" text colour. The paint is reset on every item,
        // because it is shared across all titles.
        if(data.getAmount() == 0.0f){
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_vertical_axis_text_color_empty));
        }else {
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_horizontal_axis_text_color));
        }
        mPaint.getTextBounds(title, 0, titleLength, bounds);
        // The same centre x as the bar, shifted left by half the measured title width, so the
        // title is centred under its bar.
        final float unitXPosition = (position * (mUnit * 2) + mUnit / 2 + (position - 1) * mUnit + mPaddingLeft - (bounds.width()/2));
        canvas.drawText(title, unitXPosition, getHeight() - (mPaddingBottom / 2.0f), mPaint);
    }
    public void setDrawChart(float max, ArrayList<TCChartData> dataList) {
        mMaxValue = max;
        // The list is stored as given, not copied. The unit here comes from the current width,
        // which is 0 before layout; onSizeChanged recomputes it once the size is known.
        mChartData = dataList;
        if (mChartData.size() > 0) {
            mUnit = ((getWidth() - (mPaddingRight + mPaddingLeft))) / (mChartData.size() * 3);
        }
        initializeStroke();
        invalidate();
    }

    /**
     * Must run whenever mUnit changes, since the stroke width is what makes each line a bar one
     * unit wide.
     */
    private void initializeStroke() {
        mBackground.setStrokeWidth(mUnit);
        mFill.setStrokeWidth(mUnit);
    }
}
