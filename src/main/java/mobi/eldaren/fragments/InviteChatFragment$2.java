package mobi.eldaren.fragments;

import android.view.View;

import mobi.eldaren.activities.MatchActivity;

class InviteChatFragment$2 implements View.OnClickListener {
    final InviteChatFragment fragment;

    InviteChatFragment$2(final InviteChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Passes the current invited list to MatchActivity; no minimum count is checked here.
        if (fragment.getActivity() instanceof MatchActivity)
            ((MatchActivity)fragment.getActivity()).createPrivateRoom(fragment.invitedAdapter.getList());
    }
}
