package mobi.eldaren.fragments;

import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.models.BroadcastCommentsList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Handles one page of comments. While the fragment is added and the page is still the one awaited,
 * both paths clear requestPending and end the pull-to-refresh indicator.
 */
public class LiveBlogFragment$1 implements RequestListener {
    final LiveBlogFragment fragment;
    /**
     * The last comment id the page was asked after. A reply asked for before a reload, when the
     * fragment now awaits another id, is dropped.
     */
    final String lastId;

    LiveBlogFragment$1(final LiveBlogFragment fragment, final String lastId) {
        this.fragment = fragment;
        this.lastId = lastId;
    }

    @Override
    public void onRequestSuccess(final Object data) {
        onCommentsLoaded((BroadcastCommentsList) data);
    }

    @Override
    public void onRequestFailure(final TerenError error) {
        // Replies after detach are dropped, which leaves requestPending true on that instance.
        if(fragment.isAdded() && lastId.equals(fragment.getLastCommentId())) {
            if(error.getStatusCode() == 401)
                ((BaseActionBarActivity)fragment.getActivity()).forceLogout();
            fragment.requestPending = false;
            if(fragment.refreshLayout != null)
                fragment.refreshLayout.setRefreshComplete();
            // On a first load the content is shown even after failure so progress does not stay
            // up. initialLoad stays true, so the next request starts again from "".
            if(fragment.initialLoad)
                LiveBlogFragment.showContent(fragment, true);
        }
    }

    public void onCommentsLoaded(final BroadcastCommentsList commentsList) {
        if(fragment.isAdded() && lastId.equals(fragment.getLastCommentId())) {
            fragment.requestPending = false;
            if(fragment.refreshLayout != null)
                fragment.refreshLayout.setRefreshComplete();

            if(commentsList != null) {
                fragment.adapter.addList(commentsList);

                // On the first page only, the title becomes the first item's time plus an
                // apostrophe, e.g. 67 becomes "67'".
                if (fragment.initialLoad && commentsList.size() > 0) {
                    if (fragment.getActivity() instanceof MatchActivity)
                        ((MatchActivity) fragment.getActivity()).updateTitle(fragment.adapter.getItem(0).time + "'");
                }

                // A page with fewer than 20 comments counts as the last one; exactly 20 keeps the
                // footer for another request.
                if (commentsList.size() < 20)
                    fragment.hideFooterLoading();
            } else {
                fragment.hideFooterLoading();
            }

            if(fragment.initialLoad) {
                LiveBlogFragment.showContent(fragment, true);
                // Cleared after the first page so later requests pass the adapter's last id.
                fragment.initialLoad = false;
            }
        }
    }
}
