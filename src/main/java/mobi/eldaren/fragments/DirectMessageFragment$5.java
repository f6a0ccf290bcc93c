package mobi.eldaren.fragments;

import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.DirectMessageList;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Reply handler for messages fetched by conversation token. It works like the user-id handler but
 * also finds the other participant on the first page.
 */
class DirectMessageFragment$5
    implements RequestListener
{

    DirectMessageFragment$5(DirectMessageFragment owner, boolean scrollToBottom, boolean loadMore) {
        fragment = owner;
        this.scrollToBottom = scrollToBottom;
        this.loadMore = loadMore;
    }

    @Override
    public void onRequestFailure(TerenError error)
    {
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
                if(messages.size() < 20)
                    fragment.stopLoadMore();
                // Runs only on the first page and only when no user came in the arguments.
                // otherUser stays null if every message belongs to the logged-in user.
                if(fragment.firstLoad && fragment.otherUser == null)
                {
                    fragment.otherUser = DirectMessageFragment.access$1800(fragment, messages);
                    fragment.updateTitle();
                }
            } else
            {
                fragment.stopLoadMore();
            }
            if(loadMore && fragment.loadMoreView != null)
                fragment.loadMoreView.setVisibility(8);
            if(scrollToBottom)
                fragment.scrollToBottom();
            if(fragment.firstLoad)
            {
                fragment.showContent(true);
                // Focus moves to the input only after the first load.
                fragment.inputField.requestFocus();
            }
            fragment.firstLoad = false;
            return;
        }
    }

    final DirectMessageFragment fragment;
    final boolean loadMore;
    final boolean scrollToBottom;
}
