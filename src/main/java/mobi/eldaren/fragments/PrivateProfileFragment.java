/*
 * Shows a fixed private-profile layout with no data loading, and on each start sends a "Private
 * profile" screen view through the analytics tracker.
 */
package mobi.eldaren.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import mobi.eldaren.R;

public class PrivateProfileFragment extends Fragment {

	/**
	 * Android recreates fragments through this no-argument constructor; newInstance sets no
	 * arguments.
	 */
	public PrivateProfileFragment() {

	}

    public static PrivateProfileFragment newInstance() {
        PrivateProfileFragment fragment = new PrivateProfileFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_private, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tracker is looked up once for each call, setting the screen name before the view hit
        // is sent.
        EasyTracker.getInstance(getActivity()).set("&cd", "Private profile");
        EasyTracker.getInstance(getActivity()).send(MapBuilder.createAppView().build());
    }
}
