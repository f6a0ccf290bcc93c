package mobi.eldaren.fragments;

import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.DirectMessageList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Reply handler for messages fetched by user id.
 */
class DirectMessageFragment$4
    implements RequestListener
{

    DirectMessageFragment$4(DirectMessageFragment owner, boolean scrollToBottom, boolean loadMore) {
        fragment = owner;
        this.scrollToBottom = scrollToBottom;
        this.loadMore = loadMore;
    }

    @Override
    public void onRequestFailure(TerenError error)
    {
        // Any failure ends paging and clears the loading flag, so pull-to-refresh can retry. A 401
        // forces logout, which requires the host to be a BaseActionBarActivity.
        if(!fragment.isAdded())
        {
            return;
        } else
        {
            fragment.loading = false;
            fragment.stopLoadMore();
            if(fragment.refreshLayout != null)
                fragment.refreshLayout.setRefreshComplete();
            if(loadMore && fragment.loadMoreView != null)
                fragment.loadMoreView.setVisibility(8);
            if(error.getStatusCode() == 401)
                ((BaseActionBarActivity)fragment.getActivity()).forceLogout();
            return;
        }
    }

    @Override
    public void onRequestSuccess(Object obj)
    {
        handleMessages((DirectMessageList)obj);
    }

    public void handleMessages(DirectMessageList messages)
    {
        if(!fragment.isAdded())
        {
            return;
        } else
        {
            fragment.loading = false;
            if(fragment.refreshLayout != null)
                fragment.refreshLayout.setRefreshComplete();
            if(messages != null)
            {
                fragment.adapter.addList(messages, scrollToBottom, loadMore);
                // A page of fewer than 20 messages is taken as the last one. A null reply also
                // ends paging.
                if(messages.size() < 20)
                    fragment.stopLoadMore();
            } else
            {
                fragment.stopLoadMore();
            }
            if(loadMore && fragment.loadMoreView != null)
                fragment.loadMoreView.setVisibility(8);
            if(scrollToBottom)
                fragment.scrollToBottom();
            if(fragment.firstLoad)
                fragment.showContent(true);
            // Cleared only after a successful reply, so later requests page by the last id.
            fragment.firstLoad = false;
            return;
        }
    }

    final DirectMessageFragment fragment;
    final boolean loadMore;
    final boolean scrollToBottom;
}
