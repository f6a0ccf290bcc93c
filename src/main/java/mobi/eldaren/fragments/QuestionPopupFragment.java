/*
 * Shows a timed question as a popup. The event and question item are read from the arguments, and
 * each answer becomes one tappable row in a flow layout, with an optional joker row at the end. A
 * countdown to the question's local end time ticks about once a second. Picking an answer, using a
 * joker or letting the countdown run out each hands the result to the hosting MatchActivity
 * through submitAnswer, and the close button asks that activity to close the popup. The joker
 * count comes from the app-wide JokerStats and is redrawn on resume and whenever a
 * "mobi.eldaren.joker_used" local broadcast arrives.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.models.Event;
import mobi.eldaren.models.EventQuestionItem;
import mobi.eldaren.models.JokerStats;
import mobi.eldaren.models.QuestionAnswer;
import mobi.eldaren.ui.CircularProgressBar;
import mobi.eldaren.util.QuestionHelper;

import org.apmem.tools.layouts.FlowLayout;
import org.joda.time.DateTimeConstants;
import org.joda.time.Period;

public class QuestionPopupFragment extends Fragment
{
    private ImageView closeButton;
    private TextView questionText;
    private CircularProgressBar countdownBar;
    private FlowLayout answersLayout;
    private Button jokerButton;
    private Event event;

    /**
     * Holds the question and the user's answer; selectAnswer and useJoker write userAnswer here
     * before passing the whole item to the activity.
     */
    EventQuestionItem questionItem;

    /**
     * Both stay null until startCountdown runs from onActivityCreated, which is why onDestroy
     * checks them before removing callbacks.
     */
    private Handler handler;
    private Runnable tickTask;

    public static QuestionPopupFragment newInstance(final Bundle args)
    {
        QuestionPopupFragment fragment = new QuestionPopupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The bundle given to newInstance must carry the keys "event" and "question_item"; if one
        // is missing the field stays null and the first dereference in onActivityCreated throws a
        // NullPointerException.
        event = getArguments().getParcelable("event");
        questionItem = getArguments().getParcelable("question_item");
        // Registered for the whole fragment lifetime and paired with the unregister in onDestroy,
        // so broadcasts can arrive while the fragment is not attached; the receiver checks isAdded
        // for that reason.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(jokerReceiver, new IntentFilter("mobi.eldaren.joker_used"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.question_popup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // These lookups must happen here because onActivityCreated runs after onViewCreated and
        // uses every one of these views.
        closeButton = (ImageView) getView().findViewById(R.id.event_question_popup_close);
        questionText = (TextView) getView().findViewById(R.id.event_question_popup_text);
        countdownBar = (CircularProgressBar) getView().findViewById(R.id.question_countdown_bar);

        answersLayout = (FlowLayout) getView().findViewById(R.id.event_question_popup_answers);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        questionText.setText(questionItem.question.text);

        for (QuestionAnswer answer : questionItem.question.answers) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.question_popup_answer_item, null, false);
            ((TextView) view.findViewById(R.id.question_answer_text)).setText(answer.text);
            ((TextView) view.findViewById(R.id.question_answer_points)).setText(QuestionHelper.getQuestionUserPoinst(answer.points));
            // indexOf returns the first matching position, so the tag is the answer's index in the
            // list, and selectAnswer uses it to fetch the same answer back.
            view.setTag(questionItem.question.answers.indexOf(answer));
            view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag was stored as a boxed Integer, so this cast unboxes it.
                    int id = (int) v.getTag();
                    selectAnswer(id);
                }
            });

            answersLayout.addView(view);
        }

        // The joker row is added after the answer rows, so disableAnswers, which walks every
        // child, disables it too.
        if (event.jokerAvailable) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.question_popup_joker_item, null, false);
            // When no joker is available jokerButton stays null, and updateJokerButton then does
            // nothing.
            jokerButton = (Button) view.findViewById(R.id.event_question_popup_joker);
            answersLayout.addView(view);
        }

        closeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() instanceof MatchActivity) {
                    ((MatchActivity) getActivity()).closePopupQuestion(questionItem.question.id);
                }
            }
        });

        // The first tick is posted rather than run inline, so the countdown title first appears on
        // the next pass of the main message loop.
        startCountdown();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onResume runs after onActivityCreated, so by now jokerButton is set if a joker row was
        // added.
        updateJokerButton();
    }

    @Override
    public void onDestroy()
    {
        // Removing the pending tick stops the loop; without it, updateCountdown would keep
        // reposting itself after the fragment is gone.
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

    private void selectAnswer(int i)
    {
        // Disabled views do not deliver clicks, so disabling all rows first keeps a second tap
        // from submitting again.
        disableAnswers();

        QuestionAnswer answer = questionItem.question.answers.get(i);
        questionItem.userAnswer = answer;

        if (getActivity() instanceof MatchActivity) {
            ((MatchActivity) getActivity()).submitAnswer(questionItem, questionItem.question.id);
        }
    }

    private void disableAnswers()
    {
        for (int i=0; i<answersLayout.getChildCount(); i++) {
            answersLayout.getChildAt(i).setEnabled(false);
        }
    }

    private void startCountdown()
    {
        handler = new Handler();
        tickTask = new Runnable()
        {
            @Override
            public void run()
            {
                updateCountdown();
            }
        };

        handler.post(tickTask);
    }

    private void scheduleTick()
    {
        // Each tick reposts itself one second later, so the title refreshes roughly once a second
        // until the end time passes.
        handler.postDelayed(tickTask, 1000);
    }

    final void updateCountdown()
    {
        Date now = new Date();

        // The time left in milliseconds; it becomes zero or negative once the local end time has
        // passed.
        long millis = questionItem.question.localEndTime.getTime() - now.getTime();

        // The period splits the time left into hours, minutes, seconds and milliseconds, and the
        // branches below pick the largest non-zero field for the title.
        Period period = new Period(millis);

        if (period.getDays() > 0) {
            countdownBar.setTitle(period.getDays() + "d");
            countdownBar.setProgress(100);
        } else if (period.getHours() > 0) {
            countdownBar.setTitle(period.getHours() + "h");
            countdownBar.setProgress(100);
        } else if (period.getMinutes() > 0) {
            // Seconds are zero-padded: 65000 ms gives minutes 1 and seconds 5, shown as "1:05",
            // while 90000 ms shows "1:30".
            countdownBar.setTitle(period.getMinutes() + ":" + (period.getSeconds() < 10 ? "0" + period.getSeconds() : period.getSeconds()));
            countdownBar.setProgress(100);
        } else {
            countdownBar.setTitle(period.getSeconds() + "s");

            if (isUnderOneMinute(period)) {
                if (period.getSeconds() <= 60) {
                    // Integer math maps the seconds left onto 0 to 100: 30 s gives 100*30/60 = 50,
                    // and 45 s gives 75.
                    int p = 100 * period.getSeconds() / 60;
                    Log.i("Teren", "PROGRSS " + p);
                    countdownBar.setProgress(p);
                    // Ten seconds or less turns the bar red, and nothing here sets the colour
                    // back.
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
        // Compares the period's millisecond field with one minute, 60000 ms.
        return period.getMillis() < DateTimeConstants.MILLIS_PER_MINUTE;
    }

    private void submitTimeout()
    {
        // A null answer item marks the question as timed out; this runs once, because
        // updateCountdown schedules no further tick after calling it.
        if (getActivity() instanceof  MatchActivity) {
            ((MatchActivity) getActivity()).submitAnswer(null, questionItem.question.id);
        }
    }

    final void useJoker()
    {
        disableAnswers();

        // A joker is sent as a new QuestionAnswer with only the joker flag set, not as one of the
        // question's answers.
        QuestionAnswer answer = new QuestionAnswer();
        answer.joker = true;

        questionItem.userAnswer = answer;

        if (getActivity() instanceof MatchActivity) {
            ((MatchActivity) getActivity()).submitAnswer(questionItem, questionItem.question.id);
        }
    }

    private final BroadcastReceiver jokerReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only redraws while attached, since updateJokerButton calls getResources, which needs
            // an attached fragment.
            if (isAdded()) {
                updateJokerButton();
            }
        }
    };

    final void updateJokerButton()
    {
        if (jokerButton != null) {

            // If the stats are null, the button keeps whatever look it already has.
            JokerStats jokerStats = TerenApp.getApp().getJokerStats();

            if (jokerStats != null) {
                jokerButton.setText(Long.toString(jokerStats.jokers));

                if (jokerStats.jokers > 0) {
                    jokerButton.setBackgroundResource(R.drawable.button_joker);
                    jokerButton.setTextColor(getResources().getColor(R.color.button_joker_text));
                    jokerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.joker_icon, 0, 0, 0);
                    // The click listener is attached only when jokers remain, and each refresh
                    // replaces the previous listener.
                    jokerButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            useJoker();
                        }
                    });
                } else {
                    // Once the count reaches zero the button is hidden, and no path in this class
                    // shows it again.
                    jokerButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
