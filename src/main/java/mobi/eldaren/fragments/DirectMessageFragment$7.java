package mobi.eldaren.fragments;

import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.DirectMessage;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Reply handler for a message sent by user id.
 */
class DirectMessageFragment$7
    implements RequestListener
{

    DirectMessageFragment$7(DirectMessageFragment owner) {
        fragment = owner;
    }

    @Override
    public void onRequestFailure(TerenError error)
    {
        if(!fragment.isAdded())
            return;
        // A 401 logs out and a 403 shows an alert tagged "BAN_USER_DIALOG". Other errors are
        // dropped without notice.
        if(error.getStatusCode() == 401)
            ((BaseActionBarActivity)fragment.getActivity()).forceLogout();
        else
        if(error.getStatusCode() == 403)
            ((BaseActionBarActivity)fragment.getActivity()).showAlertDialog(fragment.getString(2131099760), null, "BAN_USER_DIALOG");
    }

    @Override
    public void onRequestSuccess(Object obj)
    {
        handleMessage((DirectMessage)obj);
    }

    public void handleMessage(DirectMessage message)
    {
        if(!fragment.isAdded())
            return;
        // A returned message is appended and the list scrolled down, with no refetch of the
        // thread.
        if(message != null)
        {
            fragment.adapter.addItem(message);
            fragment.scrollToBottom();
        }
    }

    final DirectMessageFragment fragment;
}
