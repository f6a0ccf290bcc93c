package mobi.eldaren.fragments;

import android.widget.Toast;

import mobi.eldaren.R;
import mobi.eldaren.models.CountryList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class CountryDialogFragment$2
    implements RequestListener
{

    CountryDialogFragment$2(CountryDialogFragment owner) {

        fragment = owner;
    }


    /**
     * The failure is told and the dialog closed, so no spinner stays up; tapping the country field
     * again opens a new dialog that asks again.
     */
    @Override
    public void onRequestFailure(TerenError error)
    {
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

    /**
     * Ignored once detached. The loading state ends even on a null reply, and the adapter is only
     * updated with a non-null list.
     */
    public void handleCountries(CountryList countries)
    {
        if(!fragment.isAdded())
        {
            return;
        } else
        {
            fragment.setLoaded(true);
            if(countries != null && fragment.adapter != null)
                fragment.adapter.setList(countries);
            return;
        }
    }

    final CountryDialogFragment fragment;
}
