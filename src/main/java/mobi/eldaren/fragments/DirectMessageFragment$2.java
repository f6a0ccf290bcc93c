package mobi.eldaren.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recomputes the counter and the length cap on every edit. The other callbacks are empty.
 */
class DirectMessageFragment$2 implements TextWatcher {

    DirectMessageFragment$2(DirectMessageFragment owner) {
        fragment = owner;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        fragment.updateCharCounter();
    }

    final DirectMessageFragment fragment;
}
