package mobi.eldaren.fragments;

import android.view.View;
import android.widget.AdapterView;

import mobi.eldaren.activities.DirectMessageSingleActivity;

class DirectMessageInviteFragment$1 implements AdapterView.OnItemClickListener {
    final DirectMessageInviteFragment fragment;

    DirectMessageInviteFragment$1(final DirectMessageInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts header rows, so the header count is subtracted to index the adapter;
        // with one header, row 3 maps to item 2. Only a DirectMessageSingleActivity host reacts.
        if (fragment.getActivity() instanceof DirectMessageSingleActivity)
            ((DirectMessageSingleActivity)fragment.getActivity()).startDmFragment(fragment.adapter.getItem(position - fragment.listView.getHeaderViewsCount()));
    }
}
