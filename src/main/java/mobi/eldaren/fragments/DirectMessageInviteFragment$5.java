package mobi.eldaren.fragments;

import android.view.View;

import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class DirectMessageInviteFragment$5 implements RequestListener {
    final DirectMessageInviteFragment fragment;

    DirectMessageInviteFragment$5(final DirectMessageInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestSuccess(final Object data) {
        showSearchResults((UserList) data);
    }

    /**
     * Unlike $4, the list is not cleared here, so a null result keeps the previous rows.
     */
    public void showSearchResults(final UserList result) {
        if(fragment.isAdded()) {
            // Hidden on success and on failure, ending the spinner shown in filterMutualFollowers.
            fragment.loadingView.setVisibility(View.GONE);

            if (result != null)
                fragment.adapter.setList(result);
        }
    }

    @Override
    public void onRequestFailure(final TerenError error) {
        if(fragment.isAdded()) {
            fragment.loadingView.setVisibility(View.GONE);
            // A 401 forces logout; the host must be a BaseActionBarActivity or this cast throws.
            if (error.getStatusCode() == 401)
                ((BaseActionBarActivity)fragment.getActivity()).forceLogout();
        }
    }
}
