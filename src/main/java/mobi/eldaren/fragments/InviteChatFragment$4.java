package mobi.eldaren.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class InviteChatFragment$4 implements TextWatcher {
    final InviteChatFragment fragment;

    InviteChatFragment$4(final InviteChatFragment fragment) {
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
        // Old suggestions are dropped on every change so earlier matches are not shown for new
        // text.
        fragment.autoCompleteAdapter.clear();
        fragment.autoCompleteAdapter.notifyDataSetInvalidated();
        // Reads the adapter's filter constraint rather than s; a request needs at least two
        // characters.
        CharSequence input = fragment.autoCompleteAdapter.getFilterConstraint();
        if (input != null && input.length() >= 2)
            InviteChatFragment.requestFollowers(fragment, input.toString());
    }
}
