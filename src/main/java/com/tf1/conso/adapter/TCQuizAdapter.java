/*
 * Shows quiz answers as a single-choice list in which tapping a row selects it and tapping the
 * selected row again clears the choice. The selection is one stored position shared by every row's
 * click listener, and each change redraws the whole list so the previously checked row is
 * unchecked.
 */
package com.tf1.conso.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.model.offers.bonus.TCQuizAnswer;

import java.util.ArrayList;

public class TCQuizAdapter extends RecyclerView.Adapter<TCQuizAdapter.QuizViewHolder> {

	private static final int NOT_SELECTED = -1;
	private ArrayList<TCQuizAnswer> mQuizAnswers;
	private int mSelectedPosition = NOT_SELECTED;

	public TCQuizAdapter(ArrayList<TCQuizAnswer> quizAnswers) {
		mQuizAnswers = quizAnswers;
	}

	@Override
	public QuizViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_unit, parent, false);
		return new QuizViewHolder(view);
	}

    @Override
    public void onBindViewHolder(TCQuizAdapter.QuizViewHolder holder, int position) {
	    TCQuizAnswer answer = mQuizAnswers.get(position);
	    holder.mAnswer.setText(answer.getAnswer());
	    // The check mark comes from the shared selected position, not from state in the holder, so
	    // a recycled holder shows the right state after rebinding.
	    holder.mCheck.setSelected(position == mSelectedPosition);
	    holder.itemView.setOnClickListener(getClickListener(position));
    }

    @NonNull
    private View.OnClickListener getClickListener(final int position) {
	    return new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Toggle: with position 2 selected, tapping 2 sets NOT_SELECTED, while tapping 0
			    // moves the selection to 0.
			    if (mSelectedPosition == position) {
				    mSelectedPosition = NOT_SELECTED;
			    } else {
				    mSelectedPosition = position;
			    }
			    notifyDataSetChanged();
		    }
	    };
    }

    @Override
    public int getItemCount() {
        return mQuizAnswers.size();
    }

	public boolean isItemSelected() {
		return mSelectedPosition != NOT_SELECTED;
	}

	/**
	 * Needs a selection: with NOT_SELECTED the index is -1 and get throws, so isItemSelected must
	 * be true first.
	 */
	public int getQuizId() {
		return mQuizAnswers.get(mSelectedPosition).getId();
	}

	public class QuizViewHolder extends RecyclerView.ViewHolder {

        private ImageView mCheck;
        private TextView mAnswer;

        public QuizViewHolder(View itemView) {
            super(itemView);
	        mCheck = (ImageView) itemView.findViewById(R.id.iv_quiz);
	        mAnswer = (TextView) itemView.findViewById(R.id.tv_quiz);
        }
    }
}
