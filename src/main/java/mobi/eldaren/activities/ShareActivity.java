/*
 * Receives shared content and forwards it: a signed-in user with finished registration goes to
 * PublishPostActivity with any shared stream uri and text, and everyone else goes to
 * WelcomeActivity. Either way it finishes at once without a transition.
 */
package mobi.eldaren.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import mobi.eldaren.TerenApp;

public class ShareActivity extends Activity {

	private Uri uri;
	private String text;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(TerenApp.getApp().getCurrentUser() != null && TerenApp.getApp().isRegistrationCompleted()) {
        	// received data
            Intent feedIntent = getIntent();
            Bundle extras = feedIntent.getExtras();
            String action = feedIntent.getAction();
    	       
            // Extras are read only for ACTION_SEND; any other action opens the publish screen with
            // nothing attached.
            if (Intent.ACTION_SEND.equals(action) && extras != null) {
    	    	// Get resource path from intent callee
    			if (extras.containsKey(Intent.EXTRA_STREAM)) {
    				uri = extras.getParcelable(Intent.EXTRA_STREAM);
    			}
    			if (extras.containsKey(Intent.EXTRA_TEXT)) {
    				text = extras.getString(Intent.EXTRA_TEXT);
    			}
            }
            
            openPublish();
        } else {
        	openWelcome();
        }
    }
    
	private void openPublish() {
		Bundle extras = new Bundle();
		if(text != null)
			extras.putString("extra_text", text);
		
		if(uri != null)
			extras.putParcelable("extra_uri", uri);
		
		// Shared values are forwarded under this screen's own keys, along with a notify flag.
		extras.putBoolean("notify", true);
		
		Intent intent = new Intent(this, PublishPostActivity.class);
		intent.putExtras(extras);
		
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
	
	private void openWelcome() {
		startActivity(new Intent(this, WelcomeActivity.class));
		finish();
		overridePendingTransition(0, 0);
	}
}
