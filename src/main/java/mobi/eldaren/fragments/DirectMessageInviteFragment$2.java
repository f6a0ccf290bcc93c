package mobi.eldaren.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class DirectMessageInviteFragment$2 implements TextWatcher {
    final DirectMessageInviteFragment fragment;

    DirectMessageInviteFragment$2(final DirectMessageInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Under two characters no request is made, so deleting down to one character keeps the
        // last results; the clear action reloads the full list through $3.
        if (s != null && s.length() >= 2)
            fragment.filterMutualFollowers(s.toString());
    }
}
