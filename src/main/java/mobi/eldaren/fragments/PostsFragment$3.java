package mobi.eldaren.fragments;

import android.view.View;
import android.widget.AdapterView;

import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.Post;

class PostsFragment$3 implements AdapterView.OnItemClickListener {
    final PostsFragment host;

    PostsFragment$3(PostsFragment postsfragment) {
        super();
        host = postsfragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (host.getActivity() instanceof BaseActionBarActivity)
            ((BaseActionBarActivity) host.getActivity()).loadSinglePost(((Post) host.adapter.getList().get(position - host.listView.getHeaderViewsCount())).token);
    }
}
