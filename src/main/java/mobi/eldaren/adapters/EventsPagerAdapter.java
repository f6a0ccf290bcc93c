/*
 * Builds one swipeable page per event in an EventList for a ViewPager, inflating a fresh match
 * card whenever a page is instantiated and removing it again in destroyItem. Each card compares
 * the parsed start date with the current time to pick a status background. Quiz-type events then
 * show a pie chart of answered questions, and other events show a countdown or the live or final
 * score. Replacing the list through setList rebuilds every page because getItemPosition reports no
 * page as kept. Taps on the card, its quiz area or a pie slice are all forwarded to the
 * MatchListener set by setMatchListener, if any.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

import java.util.Date;
import java.util.TimeZone;

import mobi.eldaren.R;
import mobi.eldaren.models.Event;
import mobi.eldaren.models.EventList;
import mobi.eldaren.util.DateHelper;
import mobi.eldaren.util.ImageHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class EventsPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    private EventList eventList;
    /**
     * Receives page taps; it stays null until setMatchListener is called, and every click handler
     * checks for null before forwarding.
     */
    MatchListener matchListener;

    /**
     * Callback through which the hosting screen learns which event's page was tapped.
     */
    public interface MatchListener {
        void onMatchClicked(Event event);
    }

    public EventsPagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // An empty list makes getCount return zero until setList is called, so the pager shows no
        // pages instead of reading a null list.
        this.eventList = new EventList();
    }

    public void setList(EventList eventList) {
        this.eventList = eventList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent; the view is attached to the container further down with
        // addView at index 0.
        View view =  inflater.inflate(R.layout.match_list_item, null);

        final Event event = eventList.get(position);

        NetworkImageView stadiumPhoto = (NetworkImageView) view.findViewById(R.id.stadium_image);
        // The stadium photo is loaded only when the event has a stadium with a non-empty URL;
        // otherwise the layout's default image stays in place.
        if (event.stadium != null && !TextUtils.isEmpty(event.stadium.photoUrl))
            ImageHelper.loadImage(event.stadium.photoUrl, R.drawable.terenbg, stadiumPhoto);

        View indicator = view.findViewById(R.id.status_indicator);
        TextView venus = (TextView) view.findViewById(R.id.match_venus);
        TextView time = (TextView) view.findViewById(R.id.match_time);
        TextView status = (TextView) view.findViewById(R.id.timer_status);
        View quiz = view.findViewById(R.id.match_quiz);

        Date now = new DateTime(System.currentTimeMillis(), DateTimeZone.forTimeZone(TimeZone.getTimeZone("GMT:00"))).toDate();
        Date date = DateHelper.parseFullDate(event.startDate);
        // Milliseconds until the start: positive means the event has not started, zero or negative
        // means it has. For example, a start 90000 ms from now gives diff 90000, which selects the
        // future background and, for normal events, the countdown.
        long diff = date.getTime() - now.getTime();

        // Events that have not started and events that are finished share the future background;
        // only a started, unfinished event gets the in-progress one.
        if (diff > 0) {
            indicator.setBackgroundResource(R.drawable.draw_bg_future);
        } else if (event.finished) {
            indicator.setBackgroundResource(R.drawable.draw_bg_future);
        } else {
            indicator.setBackgroundResource(R.drawable.draw_bg_progress);
        }

        // Events of type LONG_TIME show a progress pie instead of time and status text; the
        // comparison ignores case, and a null type goes to the else branch.
        if ("LONG_TIME".equalsIgnoreCase(event.type)) {

            final PieGraph pie = (PieGraph)view.findViewById(R.id.graph);
            final TextView percentageView = (TextView) view.findViewById(R.id.text_precentage);

            // The white slice is the answered share; the translucent dark slice added second is
            // the unanswered share.
            PieSlice finished = new PieSlice();
            finished.setColor(Color.parseColor("#ffffff"));

            pie.addSlice(finished);

            PieSlice unfinished = new PieSlice();
            unfinished.setColor(Color.parseColor("#75000000"));
            pie.addSlice(unfinished);

            // A tap on any slice opens the event just like a tap on the card; the slice index is
            // not used.
            pie.setOnSliceClickedListener(new PieGraph.OnSliceClickedListener() {

                @Override
                public void onClick(int index) {
                    if (matchListener != null)
                        matchListener.onMatchClicked(event);
                }
            });

            // Unanswered count; for example, 10 questions with 4 answered leaves 6.
            float remain = event.numberOfQuestions - event.numberOfQuestionsAnswered;

            // The percentage is set only when there are questions, which keeps the division away
            // from zero; 4 of 10 gives round(40.0) = 40%.
            if (event.numberOfQuestions > 0)
                percentageView.setText(Math.round(100.0F * event.numberOfQuestionsAnswered / event.numberOfQuestions) + "%");

            //check if we can use property animator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

                // These starting values make the pie begin with nothing answered and every
                // question unanswered, then animate over 750 ms to the real split.
                finished.setValue(0);
                finished.setGoalValue(event.numberOfQuestionsAnswered);

                unfinished.setValue(event.numberOfQuestions);
                unfinished.setGoalValue(remain);

                pie.setInterpolator(new AccelerateDecelerateInterpolator());
                pie.setDuration(750);
                pie.animateToGoalValues();

            } else {
                // Without animation the slices are set straight to their final answered and
                // unanswered values.
                finished.setValue(event.numberOfQuestionsAnswered);
                unfinished.setValue(remain);
            }

            quiz.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space for time and status in the layout while
            // the quiz area is shown.
            time.setVisibility(View.INVISIBLE);
            status.setVisibility(View.INVISIBLE);
            venus.setText(context.getString(R.string.quiz_questions));
        }
        else {

            quiz.setVisibility(View.GONE);
            time.setVisibility(View.VISIBLE);
            status.setVisibility(View.VISIBLE);

            // Upcoming events show a friendly countdown built from diff.
            if (diff > 0)
            {
                status.setText(context.getResources().getString(R.string.general_starts_in));
                time.setText(DateHelper.getFriendlyDiff(diff));
                venus.setText(context.getResources().getString(R.string.general_start_time_decription));
            }
            else {
                // Started events show either a finished label or an upper-cased live label,
                // followed by the host:guest score.
                if (event.finished)
                    status.setText(context.getResources().getString(R.string.general_finished));
                else
                    status.setText(context.getResources().getString(R.string.status_live).toUpperCase());

                time.setText(event.hostScore +":"+event.guestScore);

                // The line under the score uses the first non-empty value among additionalScore,
                // scoreDetails, and the match minute followed by an apostrophe; if all are empty
                // the inflated text stays.
                if (!TextUtils.isEmpty(event.additionalScore)) {

                    venus.setText(event.additionalScore);
                }
                else if (!TextUtils.isEmpty(event.scoreDetails))
                    venus.setText(event.scoreDetails);
                else if (!TextUtils.isEmpty(event.time))
                    venus.setText(event.time +"'");
            }

        }

        TextView homeTeam = (TextView) view.findViewById(R.id.match_home_team);
        // Host and guest are read without a null check, so every event shown needs both teams set.
        homeTeam.setText(event.host.name);

        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.match_home_team_image);

        // Team crests are hidden entirely when no URL is given, rather than showing the shield
        // placeholder.
        if (!TextUtils.isEmpty(event.host.photoUrl)) {
            ImageHelper.loadImage(event.host.photoUrl, R.drawable.shield, image);
            image.setVisibility(View.VISIBLE);
        } else
            image.setVisibility(View.GONE);

        TextView guestTeam = (TextView) view.findViewById(R.id.match_guest_team);
        guestTeam.setText(event.guest.name);

        NetworkImageView guestImage = (NetworkImageView) view.findViewById(R.id.match_guest_team_image);

        if (!TextUtils.isEmpty(event.guest.photoUrl)) {
            ImageHelper.loadImage(event.guest.photoUrl, R.drawable.shield, guestImage);
            guestImage.setVisibility(View.VISIBLE);
        } else
            guestImage.setVisibility(View.GONE);

        TextView copyrightText = (TextView) view.findViewById(R.id.copyright_text);

        if (event.stadium != null && !TextUtils.isEmpty(event.stadium.photoCopyright))    {
            copyrightText.setText(event.stadium.photoCopyright);
        }

        quiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (matchListener != null)
                    matchListener.onMatchClicked(event);
            }
        });

        container.addView(view, 0);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (matchListener != null)
                    matchListener.onMatchClicked(event);
            }
        });

        // The view itself serves as the page key, which isViewFromObject and destroyItem both rely
        // on.
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // No page is kept, so after setList every page is built again from the new list.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }


    /**
     * Builds a one-line summary of short names and scores, such as host short name, 2:1, guest
     * short name, or returns an empty string when the list is empty; position must be valid
     * whenever the list has items.
     */
    public String getShortInfo(int position) {
        return eventList.size() > 0 ? eventList.get(position).host.shortName + " " + eventList.get(position).hostScore + ":" + eventList.get(position).guestScore + " " + eventList.get(position).guest.shortName : "";
    }

    /**
     * Uses the same start-time test as instantiateItem: true once the start date is now or past,
     * false before that or when no list is set.
     */
    public boolean matchStarted(int position) {

        if (eventList == null)
            return false;

        Date now = new DateTime(System.currentTimeMillis(), DateTimeZone.forTimeZone(TimeZone.getTimeZone("GMT:00"))).toDate();
        Date date = DateHelper.parseFullDate(eventList.get(position).startDate);
        long diff = date.getTime() - now.getTime();

        if (diff <= 0) {
            return true;
        }
        else
            return false;
    }

    public void setMatchListener(MatchListener matchListener) {

        this.matchListener = matchListener;
    }
}
