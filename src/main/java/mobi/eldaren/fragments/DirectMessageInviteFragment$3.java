package mobi.eldaren.fragments;

import android.view.View;

import mobi.eldaren.network.Api;
import mobi.eldaren.ui.ClearEditText;

class DirectMessageInviteFragment$3 implements ClearEditText.Listener {
    final DirectMessageInviteFragment fragment;

    DirectMessageInviteFragment$3(final DirectMessageInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void didClearText() {
        // Both requests are cancelled so the full-list load is the only one running. The search
        // spinner is hidden here, as the cancelled search's callback no longer does it.
        Api.getInstance().cancelGetMutualFollowers();
        Api.getInstance().cancelSearchMutualFollowers();
        fragment.loadingView.setVisibility(View.GONE);
        fragment.loadMutualFollowers();
    }
}
