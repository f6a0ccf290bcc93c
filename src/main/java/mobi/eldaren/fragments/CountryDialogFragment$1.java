package mobi.eldaren.fragments;

import android.view.View;
import android.widget.AdapterView;

import mobi.eldaren.activities.RegisterActivity;

/**
 * Row click. Only a RegisterActivity host receives the chosen country, but the dialog is dismissed
 * for any host.
 */
class CountryDialogFragment$1 implements AdapterView.OnItemClickListener {

    CountryDialogFragment$1(CountryDialogFragment owner) {
        fragment = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        if(fragment.getActivity() instanceof RegisterActivity)
            ((RegisterActivity)fragment.getActivity()).setCountry(fragment.adapter.getItem(i));
        fragment.dismiss();
    }

    final CountryDialogFragment fragment;
}
