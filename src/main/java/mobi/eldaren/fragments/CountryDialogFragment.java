/*
 * Shows a dialog that loads a country list from the API and lets the user pick one. onCreateDialog
 * inflates the layout and shows the progress panel, and onActivityCreated then attaches the
 * adapter and click listener and starts the request. CountriesListener either switches to the list
 * and fills the adapter, or shows a toast and closes the dialog. Tapping a row passes that country
 * to the host when it is a RegisterActivity, then dismisses. Both nested listeners keep a
 * reference to the fragment and read its adapter field directly.
 */
package mobi.eldaren.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import mobi.eldaren.R;
import mobi.eldaren.activities.RegisterActivity;
import mobi.eldaren.adapters.CountryAdapter;
import mobi.eldaren.models.CountryList;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

public class CountryDialogFragment extends DialogFragment {
	/**
	 * Created in onActivityCreated and read by both nested listeners, so it stays null until then;
	 * handleCountries checks for that.
	 */
	CountryAdapter adapter;
	private ListView listView;
	private View listContainer;
	private View progressView;

	public static CountryDialogFragment newInstance() {
		CountryDialogFragment f = new CountryDialogFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The screen name is set on the tracker first, so the app-view hit sent next is recorded
		// under "Country".
		EasyTracker.getInstance(getActivity()).set("&cd", "Country");
		EasyTracker.getInstance(getActivity()).send(MapBuilder.createAppView().build());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View contentView = inflater.inflate(R.layout.country_dialog, null);
		listContainer = contentView.findViewById(R.id.swipeContainer);
		progressView = contentView.findViewById(R.id.progressContainer);
		listView = (ListView) contentView.findViewById(R.id.countryList);
		// The progress panel stays up until the countries arrive; the list container stays hidden
		// until then.
		showState(false, false);

		builder.setView(contentView);
		return builder.create();

	}

	/**
	 * Returns early if the fragment is detached or the views are not inflated yet. When loaded is
	 * true the list is shown and the spinner hidden; when false it is the other way round.
	 */
	private void showState(boolean loaded, boolean animate) {
		if (!isAdded() || listContainer == null || progressView == null) {
			return;
		}
		if (loaded) {
			listContainer.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
		}
	}

	final void setLoaded(boolean loaded) {
		showState(loaded, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new CountryAdapter(getActivity());
		listView.setAdapter(adapter);
		// listView was set in onCreateDialog, which the support DialogFragment calls before
		// onActivityCreated.
		listView.setOnItemClickListener(new CountryClickListener(this));

		loadCountries();
	}

	private void loadCountries() {
		Api.getInstance().getCountries(new CountriesListener(this));
	}

	static class CountryClickListener implements AdapterView.OnItemClickListener {

		CountryClickListener(CountryDialogFragment owner) {
			fragment = owner;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
		{
			// Only a RegisterActivity host receives the pick; with any other host the dialog just
			// closes.
			if(fragment.getActivity() instanceof RegisterActivity)
				((RegisterActivity)fragment.getActivity()).setCountry(fragment.adapter.getItem(position));
			fragment.dismiss();
		}

		final CountryDialogFragment fragment;
	}

	static class CountriesListener
		implements RequestListener
	{

		CountriesListener(CountryDialogFragment owner) {

			fragment = owner;
		}


		/**
		 * The failure is told and the dialog closed, so no spinner stays up; tapping the country field
		 * again opens a new dialog that asks again.
		 */
		@Override
		public void onRequestFailure(TerenError error)
		{
			// The reply can arrive after the dialog has closed, and getString needs an attached
			// fragment. dismissAllowingStateLoss lets the dismiss go through even after the host
			// has saved its state.
			if(fragment.isAdded())
			{
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				fragment.dismissAllowingStateLoss();
			}
		}

		@Override
		public void onRequestSuccess(Object obj)
		{
			handleCountries((CountryList)obj);
		}

		public void handleCountries(CountryList countries)
		{
			if(!fragment.isAdded())
			{
				return;
			} else
			{
				// The list is shown even when countries is null, which leaves an empty list on
				// screen.
				fragment.setLoaded(true);
				if(countries != null && fragment.adapter != null)
					fragment.adapter.setList(countries);
				return;
			}
		}

		final CountryDialogFragment fragment;
	}
}
