package mobi.eldaren.activities;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterActivity$7
    implements GraphRequest.GraphJSONObjectCallback
{

    RegisterActivity$7(RegisterActivity registeractivity, AccessToken accesstoken)
    {
        activity = registeractivity;
        token = accesstoken;
    }

    public void onCompleted(JSONObject jsonobject, GraphResponse graphresponse)
    {
        try
        {
            // Without an email in the response, email stays null. Registration still goes ahead,
            // and the profile email check is skipped.
            activity.email = jsonobject.getString("email");
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        RegisterActivity.registerWithFacebook(activity, token.getToken(), token.getUserId());
    }

    final RegisterActivity activity;
    final AccessToken token;
}
