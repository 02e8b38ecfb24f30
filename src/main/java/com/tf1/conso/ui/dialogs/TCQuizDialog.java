/*
 * Shows a bonus quiz full screen from dialog_quiz. Title, question and picture are set once, and
 * the answers are listed vertically through a TCQuizAdapter, which tracks the chosen answer.
 * Validate and close share one click handler. Validate with nothing chosen does nothing; with an
 * answer chosen it reports the adapter's id to the listener and closes. Close dismisses without
 * reporting.
 */
package com.tf1.conso.ui.dialogs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.adapter.TCQuizAdapter;
import com.tf1.conso.model.offers.bonus.TCMainQuizBonus;
import com.tf1.conso.ui.activity.TCBaseActivity;

/**
 * A bonus quiz: its title, picture, question and answers; validating with an answer chosen
 * reports that answer's id and closes the quiz.
 */
public class TCQuizDialog extends TCBlurDialog implements View.OnClickListener {

    public interface QuizResponseListener {
        void onQuizResponse(int answerId);
    }

    private final QuizResponseListener mListener;
    private final TCQuizAdapter mAdapter;

    public TCQuizDialog(TCBaseActivity context, QuizResponseListener listener, TCMainQuizBonus quiz) {
        super(context);
        mListener = listener;
        enableFullScreenMode(true);
        setContentView(R.layout.dialog_quiz);

        ((TextView) findViewById(R.id.dialog_quiz_title)).setText(quiz.getTitle());
        ((TextView) findViewById(R.id.dialog_quiz_question)).setText(quiz.getQuestion());
        // The placeholder is shown while Picasso loads the quiz picture.
        getPicasso().load(quiz.getMainPictureUrl()).placeholder(R.drawable.place_holder_highlights)
                .into((ImageView) findViewById(R.id.dialog_quiz_picture));

        RecyclerView answers = (RecyclerView) findViewById(R.id.dialog_quiz_answers);
        answers.setLayoutManager(new LinearLayoutManager(context));
        // Kept in a field because onClick reads the selection from it.
        mAdapter = new TCQuizAdapter(quiz.getAnswers());
        answers.setAdapter(mAdapter);

        findViewById(R.id.dialog_quiz_validate).setOnClickListener(this);
        findViewById(R.id.dialog_quiz_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_quiz_validate) {
            // With no answer chosen the tap is ignored and the quiz stays open.
            if (!mAdapter.isItemSelected()) {
                return;
            }
            mListener.onQuizResponse(mAdapter.getQuizId());
        }
        // Reached after a reported answer or from close; the close button never calls the
        // listener.
        dismiss();
    }
}
