package mobi.eldaren.fragments;

import mobi.eldaren.adapters.ChatInviteAdapter;
import mobi.eldaren.models.User;

class InviteChatFragment$3 implements ChatInviteAdapter.UserListener {
    final InviteChatFragment fragment;

    InviteChatFragment$3(final InviteChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUserAdded(User user) {
        // The cap is checked again after every change, so removing a user at the limit enables the
        // input again, e.g. 20/20 back to 19/20.
        fragment.userInput.setEnabled(fragment.invitedAdapter.getCount() < fragment.maxUsers);
        fragment.countText.setText(fragment.invitedAdapter.getCount() + "/" + fragment.maxUsers);
    }

    @Override
    public void onUserDeleted(User user) {
        // Kept identical to onUserAdded so the field state and count text always follow the
        // adapter.
        fragment.userInput.setEnabled(fragment.invitedAdapter.getCount() < fragment.maxUsers);
        fragment.countText.setText(fragment.invitedAdapter.getCount() + "/" + fragment.maxUsers);
    }
}
