package mobi.eldaren.fragments;

import java.util.Iterator;

import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.IdList;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.PostList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * loadMore carries the prepend flag that is passed on to appendPosts.
 */
class PostsFragment$7 implements RequestListener<IdList> {
    final PostsFragment host;
    final PostList list;
    final boolean loadMore;

    PostsFragment$7(PostsFragment postsfragment, PostList postlist, boolean flag) {
        super();
        host = postsfragment;
        list = postlist;
        loadMore = flag;
    }

    @Override
    public void onRequestSuccess(IdList data) {
        handleUpIds(data);
    }

    public void handleUpIds(IdList ids) {
        if (host.isAdded()) {
            if (ids != null && list != null) {
                for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                    Post post = (Post) iterator.next();
                    // Posts whose id the server returned are marked as upped. Others keep their
                    // parsed value.
                    if (ids.contains(post.id))
                        post.upped = true;
                }

            }
            host.appendPosts(list, loadMore);
        }
    }

    @Override
    public void onRequestFailure(TerenError error) {
        if (host.isAdded()) {
            if (error.getStatusCode() == 401)
                ((BaseActionBarActivity) host.getActivity()).forceLogout();
            // If the check fails, the posts are still shown without up marks, so the loading state
            // clears.
            host.appendPosts(list, loadMore);
        }
    }
}
