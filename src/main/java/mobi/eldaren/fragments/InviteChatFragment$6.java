package mobi.eldaren.fragments;

import mobi.eldaren.models.UserList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

class InviteChatFragment$6 implements RequestListener {
    final InviteChatFragment fragment;

    InviteChatFragment$6(final InviteChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestSuccess(final Object data) {
        showFilterResults((UserList)data);
    }

    /**
     * Failures are ignored; the suggestions stay empty after $4 cleared them.
     */
    @Override
    public void onRequestFailure(TerenError error) {
    }

    public void showFilterResults(final UserList result) {
        if (fragment.isAdded() && result != null) {
            // filteredUsers and the adapter get the same list so tap positions line up. A null
            // result keeps the previous filteredUsers.
            fragment.filteredUsers = result;
            fragment.autoCompleteAdapter.addAll(result);
        }
    }
}
