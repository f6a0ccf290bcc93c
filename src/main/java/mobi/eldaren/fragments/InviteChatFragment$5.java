package mobi.eldaren.fragments;

import android.view.View;
import android.widget.AdapterView;

class InviteChatFragment$5 implements AdapterView.OnItemClickListener {
    final InviteChatFragment fragment;

    InviteChatFragment$5(final InviteChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes filteredUsers, so that list must stay in the same order as the
        // suggestions added in $6.
        InviteChatFragment.pickFilteredUser(fragment, position);
    }
}
