/*
 * Shows the result of one answered question as a popup card. A correct answer gets its points and
 * a random congratulation; a wrong one gets a struck-through answer, the correct answer and a
 * random consolation. The EventQuestionItem comes from the "question_item" parcelable in the
 * arguments, so instances should be built with newInstance and a bundle holding that key. The
 * close button and a ten-second timer both ask the host MatchActivity to close the popup by
 * question id. The timer is cancelled in onDestroy.
 */
package mobi.eldaren.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import mobi.eldaren.R;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.models.EventQuestionItem;
import mobi.eldaren.util.QuestionHelper;

public class PopupAnswerFragment extends Fragment {

    EventQuestionItem answerItem;
    private View answerCard;
    private ImageView closeButton;
    private TextView questionText;
    private View answerBackground;
    private TextView userAnswerText;
    private TextView pointsText;
    private TextView correctAnswerText;
    private ImageView resultIcon;
    private TextView messageText;
    private String message;
    private String[] correctMessages;
    private String[] wrongMessages;

    private Runnable dismissTask;
    private Handler handler;

    /**
     * The bundle must hold the answered item under "question_item", which onCreate reads.
     */
    public static PopupAnswerFragment newInstance(Bundle arguments) {
        PopupAnswerFragment popupAnswerFragment = new PopupAnswerFragment();
        popupAnswerFragment.setArguments(arguments);
        return popupAnswerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answerItem = getArguments().getParcelable("question_item");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answer_popup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        answerCard = getView().findViewById(R.id.answer_card);
        closeButton = (ImageView) getView().findViewById(R.id.close_button);
        questionText = (TextView) getView().findViewById(R.id.question_text);
        answerBackground = getView().findViewById(R.id.answer_card_middle);
        userAnswerText = (TextView) getView().findViewById(R.id.user_answer);
        pointsText = (TextView) getView().findViewById(R.id.points_text);
        correctAnswerText = (TextView) getView().findViewById(R.id.correct_answer);
        resultIcon = (ImageView) getView().findViewById(R.id.icon_result);
        messageText = (TextView) getView().findViewById(R.id.test);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // message pools for correct and wrong answers
        correctMessages = getResources().getStringArray(R.array.correct_answer_messages);
        wrongMessages = getResources().getStringArray(R.array.wrong_answer_messages);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a host other than MatchActivity, closing does nothing, and neither does the
                // timer.
                if (getActivity() instanceof MatchActivity) {
                    ((MatchActivity) getActivity()).closeAnswerPopup(answerItem.question.id);
                }
            }
        });
        userAnswerText.setText(answerItem.userAnswer.text);
        Random r = new Random();
        // Only these two states change the card; any other state keeps the layout defaults and
        // sets no message. nextInt(length) picks an index from 0 to length-1, so with four
        // messages it picks 0 to 3.
        if("CORRECT_ANSWER".equals(answerItem.state)){
            answerCard.setBackgroundResource(R.drawable.answer_card_correct);
            correctAnswerText.setVisibility(View.GONE);
            resultIcon.setImageResource(R.drawable.ic_answer_correct);
            pointsText.setText(QuestionHelper.getQuestionUserPoinst(answerItem.userAnswer.points));
            message = correctMessages[r.nextInt(correctMessages.length)];
            messageText.setText(message);
        }else if("WRONG_ANSWER".equals(answerItem.state)){
            answerCard.setBackgroundResource(R.drawable.answer_card_wrong);
            correctAnswerText.setText(answerItem.correctAnswer.text);
            // OR-ing keeps the existing paint flags and adds strike-through.
            userAnswerText.setPaintFlags(userAnswerText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            pointsText.setVisibility(View.GONE);
            answerBackground.setBackgroundResource(R.drawable.answer_card_middle_wrong);
            userAnswerText.setTextColor(getResources().getColor(R.color.wrong_answer_text));
            resultIcon.setImageResource(R.drawable.ic_answer_wrong);
            message = wrongMessages[r.nextInt(wrongMessages.length)];
            messageText.setText(message);
        }
        questionText.setText(answerItem.question.text);
        // Created on the main thread during onActivityCreated, so the dismiss task runs on that
        // thread.
        handler = new Handler();
        dismissTask = new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof MatchActivity) {
                    ((MatchActivity) getActivity()).closeAnswerPopup(answerItem.question.id);
                }
            }
        };
        // Fires after 10 * 1000 = 10000 ms, that is 10 seconds, unless onDestroy removes it first.
        handler.postDelayed(dismissTask, 10 * 1000);
    }

    @Override
    public void onDestroy() {
        if (handler != null && dismissTask != null) {
            // Removes the pending task so it cannot fire after the fragment is destroyed, when
            // getActivity would no longer be MatchActivity.
            handler.removeCallbacks(dismissTask);
        }
        super.onDestroy();
    }
}
