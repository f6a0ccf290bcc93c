/*
 * Shows the prize description of the match held by the host MatchActivity and opens that match's
 * prize URL in WebviewActivity when the button is tapped. The views are looked up in onViewCreated
 * and filled in onActivityCreated, which the framework calls afterwards, so both views exist
 * before they are used. Each time the fragment starts, onStart reports a "Prize" screen view to
 * Google Analytics.
 */
package mobi.eldaren.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import mobi.eldaren.R;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.activities.WebviewActivity;
import mobi.eldaren.models.Event;

public class PrizeFragment extends Fragment{

    private Button prizeButton;
    private TextView descriptionView;
    
    /**
     * Taken from the host in onActivityCreated; the click listener reads it when tapped, not when
     * it is set up.
     */
    Event match;

    public static PrizeFragment newInstance(Bundle params) {
        PrizeFragment fragment = new PrizeFragment();
        fragment.setArguments(params);
        
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prize, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prizeButton = (Button)getView().findViewById(R.id.prize_button);
        descriptionView = (TextView)getView().findViewById(R.id.prize_description);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With any other host, or a null match, the description keeps its layout text and the
        // button gets no listener, so tapping it does nothing.
        if(getActivity() instanceof MatchActivity) {
            match = ((MatchActivity)getActivity()).getMatch();
            if(match != null) {
                descriptionView.setText(match.prizeDescription);
                prizeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPrizeUrl(match.prizeUrl);
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen name must be set on the tracker before the app-view hit is sent, so that the
        // hit is filed under "Prize".
        EasyTracker.getInstance(getActivity()).set("&cd", "Prize");
        EasyTracker.getInstance(getActivity()).send(MapBuilder.createAppView().build());
    }

    final void openPrizeUrl(String url) {

        // The URL put in the intent comes from match.prizeUrl, the same value that the click
        // listener passes in.
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("action", 2);
        intent.putExtra("url", match.prizeUrl);
        startActivity(intent);

    }
}
