package mobi.eldaren.fragments;

import mobi.eldaren.network.Api;
import mobi.eldaren.ui.ClearEditText;

class DirectMessageInviteFragment$3 implements ClearEditText.Listener {
    final DirectMessageInviteFragment fragment;

    DirectMessageInviteFragment$3(final DirectMessageInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void didClearText() {
        // Both requests are cancelled so the full-list load is the only one running.
        Api.getInstance().cancelGetMutualFollowers();
        Api.getInstance().cancelSearchMutualFollowers();
        fragment.loadMutualFollowers();
    }
}
