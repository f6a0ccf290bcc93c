package mobi.eldaren.fragments;

import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.HomeActivity;
import mobi.eldaren.adapters.PostsAdapter;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.User;

/**
 * Post actions need a BaseActionBarActivity host and do nothing otherwise.
 */
public class PostsFragment$1 implements PostsAdapter.PostActionsListener {
    final PostsFragment host;

    PostsFragment$1(PostsFragment postsfragment) {
        super();
        host = postsfragment;
    }

    @Override
    public void onTogglePostFavorite(Post post) {
        if (host.getActivity() instanceof BaseActionBarActivity) {
            // Users who have not finished registration are sent to registration instead of upping.
            if (TerenApp.getApp().isRegistrationCompleted())
                host.toggleUpPost(post);
            else
                ((BaseActionBarActivity) host.getActivity()).loadRegisterActivity();
        }
    }

    @Override
    public void onPostShare(Post post) {
        if (host.getActivity() instanceof BaseActionBarActivity) {
            // Sharing is also limited to users who have finished registration.
            if (TerenApp.getApp().isRegistrationCompleted())
                ((BaseActionBarActivity) host.getActivity()).sharePost(post);
            else
                ((BaseActionBarActivity) host.getActivity()).loadRegisterActivity();
        }
    }

    @Override
    public void onPostComment(Post post) {
        if (host.getActivity() instanceof BaseActionBarActivity) {
            // Commenting opens the single post view by token, again only after registration.
            if (TerenApp.getApp().isRegistrationCompleted())
                ((BaseActionBarActivity) host.getActivity()).loadSinglePost(post.token);
            else
                ((BaseActionBarActivity) host.getActivity()).loadRegisterActivity();
        }
    }

    @Override
    public void onUserClicked(User user) {
        // Opening a profile works only from the home screen.
        if (host.getActivity() instanceof HomeActivity)
            ((HomeActivity) host.getActivity()).loadProfile(user);
    }
}
