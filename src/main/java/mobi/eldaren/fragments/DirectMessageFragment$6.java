package mobi.eldaren.fragments;

import android.widget.Toast;

import mobi.eldaren.R;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.models.DirectMessage;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Reply handler for a message sent by conversation token.
 */
class DirectMessageFragment$6
    implements RequestListener
{

    DirectMessageFragment$6(DirectMessageFragment owner, String message) {
        fragment = owner;
        this.message = message;
    }

    @Override
    public void onRequestFailure(TerenError error)
    {
        if(!fragment.isAdded())
            return;
        // A 401 logs out and a 403 shows an alert tagged "BAN_USER_DIALOG". On other errors the
        // text is put back in front of anything typed since, and a toast says sending failed.
        if(error.getStatusCode() == 401)
            ((BaseActionBarActivity)fragment.getActivity()).forceLogout();
        else
        if(error.getStatusCode() == 403)
            ((BaseActionBarActivity)fragment.getActivity()).showAlertDialog(fragment.getString(2131099760), null, "BAN_USER_DIALOG");
        else
        {
            fragment.inputField.getText().insert(0, message);
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.send_error), Toast.LENGTH_SHORT).show();
        }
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
    final String message;
}
