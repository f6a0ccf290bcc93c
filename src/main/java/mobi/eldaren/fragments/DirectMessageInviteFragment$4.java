package mobi.eldaren.fragments;

import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Fills the list with all mutual followers.
 */
class DirectMessageInviteFragment$4 implements RequestListener {
    final DirectMessageInviteFragment fragment;

    DirectMessageInviteFragment$4(final DirectMessageInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestSuccess(final Object data) {
        showMutualFollowers((UserList) data);
    }

    public void showMutualFollowers(final UserList result) {
        // Replies can arrive after the fragment is detached; isAdded guards both adapter and
        // activity use.
        if(fragment.isAdded()) {
            // Cleared first, so a null result leaves an empty list rather than earlier search
            // rows.
            fragment.adapter.clearList();
            if (result != null)
                fragment.adapter.setList(result);
        }
    }

    @Override
    public void onRequestFailure(final TerenError error) {
        // A 401 forces logout; other failures are ignored.
        if (fragment.isAdded() && error.getStatusCode() == 401)
            ((BaseActionBarActivity)fragment.getActivity()).forceLogout();
    }
}
