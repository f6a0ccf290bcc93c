package mobi.eldaren.fragments;

import android.view.View;

/**
 * Send button click, which takes the same path as the keyboard send action.
 */
class DirectMessageFragment$3 implements View.OnClickListener {

    DirectMessageFragment$3(DirectMessageFragment owner) {
        fragment = owner;
    }

    @Override
    public void onClick(View view)
    {
        fragment.sendMessage();
    }

    final DirectMessageFragment fragment;
}
