/*
 * Shows one multiple-choice question with its answers and records how long it is on screen and
 * which answer is picked. onCreate loads the question, its unit, the saved progress entry and the
 * answers. onCreateView renders them as web views in frames tagged with their Answer. In normal
 * mode a tap styles the chosen frame and asks the PlaybackController host to advance; in review
 * mode answers show correct and incorrect icons and frames get no click listener. Timing runs in
 * startTimer and pauseTimer pairs, and onPause writes the elapsed time and the choice back unless
 * reviewing.
 */
package io.seldatra.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import io.seldatra.android.ContentProviderQueries;
import io.seldatra.android.DebugLog;
import io.seldatra.android.Navigator;
import io.seldatra.android.PlaybackController;
import io.seldatra.android.state.AnswerState;
import io.seldatra.android.state.ProgressEntry;
import io.seldatra.android.model.Answer;
import io.seldatra.android.model.Question;
import io.seldatra.android.model.Unit;
import io.seldatra.android.ui.CustomFrameLayout;
import io.seldatra.android.ui.CustomWebView;
import io.seldatra.sociology.R;

import java.util.ArrayList;

public class QuestionFragment extends BaseFragment {

    private Question question;
    private Unit unit;
    private ArrayList<Answer> answers;
    private ProgressEntry state;

    private LinearLayout answerContainer;

    /**
     * Set by casting the hosting context in onCreate, so that context must implement
     * PlaybackController or a ClassCastException is thrown.
     */
    private PlaybackController listener;

    private CustomWebView webView;

    /**
     * startTime marks the start of the current timing span. elapsedTime is the running total: it
     * is reloaded from the saved state in onResume and added to by pauseTimer.
     */
    private long startTime;
    private long elapsedTime;

    //region Life Cycle

    public static QuestionFragment newInstance(Question question, Unit unit,
                                               Navigator.Destination destination, int index) {
        QuestionFragment f = new QuestionFragment();

        Bundle args = new Bundle();
        args.putParcelable("args_asset_1", question);
        args.putParcelable("args_asset_2", unit);
        args.putSerializable("args_destination", destination);
        args.putInt("args_index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logCall();

        listener = (PlaybackController) context;

        // The casts throw unless the assets are a Question and a Unit.
        question = (Question) primaryAsset;
        unit = (Unit) secondaryAsset;
        DebugLog.logFormat("unit: %s, question: %s", unit.id, question);

        // state holds the saved answerId and elapsedTime. It is queried again in onResume, because
        // onPause may have saved newer values since then.
        state = ContentProviderQueries.queryQuestionState(context, question.id, unit.id);
        DebugLog.logFormat("state: %s", state);

        answers = ContentProviderQueries.queryAnswers(context, question.id, unit.id);
        DebugLog.logFormat("answers: %d", answers.size());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        DebugLog.logValue(question.id);

        // Creating the menu is treated as the page becoming active: auto-advance is turned on and
        // a timing span starts. onDestroyOptionsMenu closes that span.
        listener.setAutoAdvance(true);

        startTimer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logCall();

        // fragment
        rootView = inflater.inflate(R.layout.fragment_question, container, false);

        // question text
        webView = rootView.findViewById(R.id.web_content);
        webView.loadData(question.content, null, null);

        // custom background for review mode
        if (Navigator.Destination.FRAGMENT_QUESTION_REVIEW.equals(destination) && question.answer_state_state != 0) {
            // Answer state 5 means a correct answer, matching saveAnswerState, which writes 5 for
            // correct and 6 for incorrect. A state of 0 skips this block and keeps the default
            // background.
            boolean correct = (5 == question.answer_state_state);
            rootView.setBackgroundColor(ContextCompat.getColor(context, (correct ? R.color.correct_transparent : R.color.incorrect_transparent)));
        }

        // answer items
        answerContainer = rootView.findViewById(R.id.answer_container);
        // Clears any frames from an earlier view before one frame per answer is added.
        answerContainer.removeAllViews();
        CustomFrameLayout selectedFrame = null;
        Answer answer;
        CustomFrameLayout frame;
        ImageView iconImageView;
        // This local webView shadows the field, which keeps the question's own web view for
        // onDestroyView.
        CustomWebView webView;

        for (int i = 0; i < answers.size(); i++) {
            answer = answers.get(i);

            frame = (CustomFrameLayout) inflater.inflate(R.layout.view_answer_item, answerContainer, false);
            // The tag carries the Answer, so selectAnswer and saveAnswerState can map a frame back
            // to its answer.
            frame.setTag(answer);

            webView = frame.findViewById(R.id.web_content);
            webView.loadData(answer.content, null, null);

            iconImageView = frame.findViewById(R.id.icon);

            // check review mode
            if (Navigator.Destination.FRAGMENT_QUESTION_REVIEW.equals(destination)) {
                // indicate selected
                if (answer.id == state.answerId)
                    frame.setBackgroundColor(ContextCompat.getColor(this.context, R.color.grey));

                // show correct/incorrect
                iconImageView.setBackground(ContextCompat.getDrawable(this.context, (answer.correct ? R.drawable.ic_correct : R.drawable.ic_incorrect)));

                // Runs after the grey marking above, so when both ids point at the same answer the
                // light color wins.
                if (question.state_answer_id == answer.id)
                    frame.setBackgroundColor(ContextCompat.getColor(this.context, R.color.light));
            } else {
                iconImageView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.button_radio));

                // check to see if user answered
                if (answer.id == state.answerId)
                    selectedFrame = frame;

                // Only frames outside review mode are clickable.
                frame.setOnClickListener(this);
            }
            answerContainer.addView(frame);
        }

        // restore
        if (selectedFrame != null)
            selectAnswer(selectedFrame, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.logCall();

        // reload state
        this.state = ContentProviderQueries.queryQuestionState(context, question.id, unit.id);

        // The saved total replaces the in-memory one, so time counted before the last onPause is
        // carried by state.
        elapsedTime = state.elapsedTime;

        // onPause stopped the visible page's timer, so it starts again here.
        if (getUserVisibleHint())
            startTimer();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();

        DebugLog.logValue(question.id);

        pauseTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.logCall();

        // Only the visible page has a running span, so only it is paused, and this happens before
        // saving so the stored time includes that span.
        if (getUserVisibleHint())
            pauseTimer();

        // save
        saveAnswerState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logCall();

        // The question's web view and each answer's web view are destroyed when the view goes
        // away.
        webView.destroy();

        // cleanup
        int count = answerContainer.getChildCount();
        CustomWebView webView;
        for (int i = 0; i < count; i++) {
            webView = answerContainer.getChildAt(i).findViewById(R.id.web_content);

            if (null != webView)
                webView.destroy();

        }
    }

    //endregion

    //region Methods

    private void startTimer() {
        DebugLog.logCall();

        this.startTime = System.currentTimeMillis();
    }

    private void pauseTimer() {
        DebugLog.logCall();

        // Adds the time since the last startTimer. Each call must follow a startTimer, otherwise
        // the same span is added again.
        this.elapsedTime += (System.currentTimeMillis() - startTime);
    }

    /**
     * Updates answer selection and optionally advances to the next item.
     */
    private void selectAnswer(View frame, boolean allowAdvance) {
        DebugLog.logFormat("mIndex: %d", index);

        // get selected answer
        Answer answer = (Answer) frame.getTag();
        DebugLog.logFormat("answer: %s", answer.id);

        // look for selected answer
        int selectedIndex = this.answers.indexOf(answer);
        DebugLog.logFormat("selectedIndex: %s", selectedIndex);

        int count = this.answerContainer.getChildCount();

        // apply selection styles
        CustomFrameLayout answerFrame;
        ImageView imageView;
        boolean selected;

        for (int i = 0; i < count; i++) {
            answerFrame = (CustomFrameLayout) answerContainer.getChildAt(i);

            imageView = answerFrame.findViewById(R.id.icon);

            selected = (selectedIndex == i);

            imageView.setSelected(selected);
            answerFrame.setBackgroundColor(ContextCompat.getColor(this.context, (selected ? R.color.background : R.color.off_light)));
        }

        // user choose an answer, so advance to next item
        if (allowAdvance)
            this.listener.next();
    }

    private void saveAnswerState() {
        DebugLog.logFormat("isReview: %b", Navigator.Destination.FRAGMENT_QUESTION_REVIEW.equals(destination));

        // don't save state for review mode
        if (Navigator.Destination.FRAGMENT_QUESTION_REVIEW.equals(destination))
            return;

        // save question time
        state.elapsedTime = elapsedTime;

        // check child views to check checked answer
        long answerId = 0;
        Answer answer;
        int resultAnswer = 0;
        CustomFrameLayout answerFrame;
        ImageView imageView;

        int count = this.answerContainer.getChildCount();

        // The first frame with a selected icon is taken and the loop stops there.
        for (int i = 0; i < count; i++) {
            answerFrame = (CustomFrameLayout) this.answerContainer.getChildAt(i);

            imageView = answerFrame.findViewById(R.id.icon);

            if (!imageView.isSelected())
                continue;

            Object tag = answerFrame.getTag();

            if (tag instanceof Answer) {
                answer = (Answer) tag;
                // save selected answer
                state.answerId = answer.id;
                // 5 marks a correct choice and 6 an incorrect one, the same codes onCreateView
                // reads in review mode.
                resultAnswer = (answer.correct ? 5 : 6);
            }
            break;
        }

        // save answers
        for (int i = 0; i < answers.size(); i++) {
            AnswerState answerState = new AnswerState();
            answerId = (answerState.answerId = answers.get(i).id);
            answerState.unitId = unit.id;
            answerState.position = i + 1;
            answerState.result = (state.answerId == answerId ? resultAnswer : 0);
            ContentProviderQueries.saveState(context, answerState);
        }

        // The progress entry is saved last, carrying the new elapsed time and answer id.
        ContentProviderQueries.saveState(context, state);
    }

    //endregion

    //region Listeners

    @Override
    public void onClick(View view) {
        DebugLog.logCall();

        // Only answer frames get this listener, so view is always a tagged frame; choosing an
        // answer advances to the next item.
        selectAnswer(view, true);
    }

    //endregion
}
