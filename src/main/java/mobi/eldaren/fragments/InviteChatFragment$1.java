package mobi.eldaren.fragments;

import android.view.View;

import mobi.eldaren.activities.MatchActivity;

class InviteChatFragment$1 implements View.OnClickListener {
    final InviteChatFragment fragment;

    InviteChatFragment$1(final InviteChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Closes the invite view only under MatchActivity; any other host ignores the tap.
        if (fragment.getActivity() instanceof MatchActivity)
            ((MatchActivity)fragment.getActivity()).closeInviteChat();
    }
}
