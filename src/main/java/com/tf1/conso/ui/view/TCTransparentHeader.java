/*
 * Header with a back text button and an optional second text button, both forwarded to a single
 * HeaderClickListener. Clicks are routed by view id in onClick and dropped when no listener has
 * been set.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tf1.conso.R;

public class TCTransparentHeader extends FrameLayout implements View.OnClickListener {

    /**
     * Callbacks for the two text buttons, matched to the transparent_header_back and
     * transparent_header_manuel ids.
     */
    public interface HeaderClickListener {
        void onBackClicked();
        void onManuelClicked();
    }

    private HeaderClickListener mListener;

    private TCTextView mCancelTextView;
    private TCTextView mManuelTextView;

    public TCTransparentHeader(Context context) {
        super(context);
        initialize(context, null);
    }

    public TCTransparentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.trasparent_header, this, true);

        mCancelTextView = (TCTextView) view.findViewById(R.id.transparent_header_back);
        mCancelTextView.setOnClickListener(this);

        mManuelTextView = (TCTextView) view.findViewById(R.id.transparent_header_manuel);
        mManuelTextView.setOnClickListener(this);

    }

    /**
     * True shows the second button, and false removes it from the layout with GONE rather than
     * just hiding it.
     */
    public void setManuelButtonVisibility(boolean state) {

        if (state) {
            mManuelTextView.setVisibility(VISIBLE);
        } else {
            mManuelTextView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {

        // Without a listener every click is ignored, including on the back button.
        if (mListener != null) {
            switch (view.getId()) {

                case R.id.transparent_header_back:
                    mListener.onBackClicked();
                    break;
                case R.id.transparent_header_manuel:
                    mListener.onManuelClicked();
                    break;

                default:
                    break;

            }
        }
    }

    public void setHeaderClickListener(HeaderClickListener listener) {
        mListener = listener;
    }
}
