/*
 * Shows a timed question full screen. A list view carries the question text and countdown in a
 * non-selectable header and the answers from an AnswersAdapter below it. A separate joker button
 * in the layout is shown or hidden according to the event. Answers, jokers and timeouts all go to
 * the hosting MatchActivity through the three-argument submitAnswer with true, and the back button
 * asks that activity to close the full view. The countdown loop and the joker broadcast receiver
 * follow the same start and teardown order as the popup variant.
 */
package mobi.eldaren.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.adapters.AnswersAdapter;
import mobi.eldaren.models.Event;
import mobi.eldaren.models.EventQuestionItem;
import mobi.eldaren.models.JokerStats;
import mobi.eldaren.models.QuestionAnswer;
import mobi.eldaren.ui.CircularProgressBar;

import org.joda.time.DateTimeConstants;
import org.joda.time.Period;

public class QuestionSingleFragment extends Fragment
{
    private ImageButton backButton;
    /**
     * Package-private; the item click listener reads its header count to turn list positions into
     * adapter positions.
     */
    ListView answersList;
    private View headerView;
    private TextView questionText;
    private CircularProgressBar countdownBar;
    private Event event;
    private Button jokerButton;
    private EventQuestionItem questionItem;

    AnswersAdapter answersAdapter;

    /**
     * Created with the fragment and bound to the constructing thread's looper, so handler and
     * tickTask are never null here.
     */
    private Handler handler = new Handler();
    private Runnable tickTask = new Runnable()
    {
        @Override
        public void run()
        {
            updateCountdown();
        }
    };

    public static QuestionSingleFragment newInstance(final Bundle args)
    {
        QuestionSingleFragment fragment = new QuestionSingleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        event = getArguments().getParcelable("event");
        // This variant reads the question under the key "question", not "question_item".
        questionItem = getArguments().getParcelable("question");

        // Paired with the unregister in onDestroy; broadcasts that arrive while the fragment is
        // detached are dropped by the isAdded check.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(jokerReceiver, new IntentFilter("mobi.eldaren.joker_used"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.question_single, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        backButton = (ImageButton) view.findViewById(R.id.back_button);
        answersList = (ListView) view.findViewById(R.id.event_answers_listview);

        // The header is inflated without a parent and only becomes part of the list through
        // addHeaderView.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.question_full_header, null);

        questionText = (TextView) headerView.findViewById(R.id.event_question_text);
        countdownBar = (CircularProgressBar) headerView.findViewById(R.id.question_countdown_bar);

        // Passing false makes the header unselectable, but it still occupies list position 0.
        answersList.addHeaderView(headerView, null, false);

        // The joker button lives in the main layout, so after this it is non-null whenever the
        // layout contains that id.
        jokerButton = (Button) view.findViewById(R.id.event_question_joker_button);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        backButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeFullPopup();
            }
        });

        // The adapter gets the application context and the question's own answer list.
        answersAdapter = new AnswersAdapter(getActivity().getApplicationContext(), questionItem.question.answers);
        answersList.setAdapter(answersAdapter);

        // With one header view, a tap at list position 1 maps to adapter item 0, and position 3
        // maps to item 2.
        answersList.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // list positions include the question header
                selectAnswer(answersAdapter.getItem(position - answersList.getHeaderViewsCount()));
            }
        });

        // This sets the initial visibility; updateJokerButton in onResume may then hide the button
        // if the stats show zero jokers.
        if (event.jokerAvailable) {
            jokerButton.setVisibility(View.VISIBLE);
        } else {
            jokerButton.setVisibility(View.GONE);
        }

        questionText.setText(questionItem.question.text);

        startCountdown();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after onActivityCreated, so the button's visibility has already been set from the
        // event.
        updateJokerButton();
    }

    @Override
    public void onDestroy()
    {
        // Removing the pending tick ends the self-reposting countdown loop.
        if (handler != null && tickTask != null) {
            handler.removeCallbacks(tickTask);
        }
        // Any exception from unregistering is printed and swallowed, so super.onDestroy still
        // runs.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(jokerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    final void closeFullPopup()
    {
        if (getActivity() instanceof MatchActivity) {
            ((MatchActivity) getActivity()).closeFullPopupQuestion(questionItem.question.id);
        }
    }

    private void startCountdown()
    {
        // Posts the first tick at once; each tick then schedules the next one itself.
        handler.post(tickTask);
    }

    private void scheduleTick()
    {
        handler.postDelayed(tickTask, 1000);
    }

    final void updateCountdown()
    {
        Date now = new Date();

        // The time left in milliseconds, zero or negative after the local end time.
        long millis = questionItem.question.localEndTime.getTime() - now.getTime();

        Period period = new Period(millis);

        if (period.getDays() > 0) {
            countdownBar.setTitle(period.getDays() + "d");
            countdownBar.setProgress(100);
        } else if (period.getHours() > 0) {
            countdownBar.setTitle(period.getHours() + "h");
            countdownBar.setProgress(100);
        } else if (period.getMinutes() > 0) {
            // Seconds are zero-padded, for example 125000 ms shows as "2:05".
            countdownBar.setTitle(period.getMinutes() + ":" + (period.getSeconds() < 10 ? "0" + period.getSeconds() : period.getSeconds()));
            countdownBar.setProgress(100);
        } else {
            countdownBar.setTitle(period.getSeconds() + "s");

            if (isUnderOneMinute(period)) {
                if (period.getSeconds() <= 60) {
                    // 20 s left gives 100*20/60 = 33 after integer division, and 6 s gives 10.
                    int p = 100 * period.getSeconds() / 60;
                    Log.i("Teren", "PROGRSS " + p);
                    countdownBar.setProgress(p);
                    // From ten seconds down the bar is red, and nothing here resets that colour.
                    if (period.getSeconds() < 11) {
                        countdownBar.setProgressColor(getResources().getColor(R.color.red));
                    }
                }
            }
        }

        // The whole time left decides, not the period's millisecond field alone.
        if (millis > 0) {
            scheduleTick();
        } else {
            submitTimeout();
        }
    }

    private boolean isUnderOneMinute(Period period)
    {
        return period.getMillis() < DateTimeConstants.MILLIS_PER_MINUTE;
    }

    private void submitTimeout()
    {
        // A null item means the question timed out; the loop stops because no further tick is
        // scheduled.
        if (getActivity() instanceof MatchActivity) {
            ((MatchActivity) getActivity()).submitAnswer(null, questionItem.question.id, true);
        }
    }

    private void selectAnswer(QuestionAnswer answer)
    {
        // The chosen answer comes straight from the adapter and is stored on the item before
        // submission.
        questionItem.userAnswer = answer;
        if (getActivity() instanceof MatchActivity) {
            ((MatchActivity) getActivity()).submitAnswer(questionItem, questionItem.question.id, true);
        }
    }

    final void useJoker()
    {
        // A joker is a new QuestionAnswer with only the joker flag set.
        QuestionAnswer answer = new QuestionAnswer();
        answer.joker = true;

        questionItem.userAnswer = answer;

        if (getActivity() instanceof MatchActivity) {
            ((MatchActivity) getActivity()).submitAnswer(questionItem, questionItem.question.id, true);
        }
    }

    private final BroadcastReceiver jokerReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Guards updateJokerButton's call to getResources, which needs the fragment to be
            // attached.
            if (isAdded()) {
                updateJokerButton();
            }
        }
    };

    final void updateJokerButton()
    {
        if (jokerButton != null) {

            JokerStats jokerStats = TerenApp.getApp().getJokerStats();

            if (jokerStats != null) {
                // The button text is the remaining joker count, for example "3".
                jokerButton.setText(Long.toString(jokerStats.jokers));

                if (jokerStats.jokers > 0) {
                    jokerButton.setBackgroundResource(R.drawable.button_joker);
                    jokerButton.setTextColor(getResources().getColor(R.color.button_joker_text));
                    jokerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.joker_icon, 0, 0, 0);
                    // The listener is only installed while jokers remain, and each refresh
                    // replaces it.
                    jokerButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            useJoker();
                        }
                    });
                } else {
                    // At zero jokers the button is hidden until onActivityCreated sets its
                    // visibility again.
                    jokerButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
