/*
 * Hosts one direct-message screen, placing either an invite fragment or a message fragment in
 * R.id.container according to the activity_action extra. TerenApp's dmInProgress flag is set in
 * onCreate and cleared in onDestroy. Incoming DMs reach onDMReceived and are passed to
 * messageFragment. That field is set whenever startDmFragment builds a fragment and is recovered
 * from the fragment manager after recreation. startDmFragment is public and replaces whatever the
 * container holds, the invite fragment included.
 */
package mobi.eldaren.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.fragments.DirectMessageFragment;
import mobi.eldaren.fragments.DirectMessageInviteFragment;
import mobi.eldaren.models.User;

public class DirectMessageSingleActivity extends BaseActionBarActivity {

    private DirectMessageFragment messageFragment;
    private ActionBar actionBar;
    /**
     * Values of the activity_action intent extra.
     */
    public static final int ACTION_NEW_DM = 1;
    public static final int ACTION_LOAD_DM = 2;
    /**
     * Read only on first creation; after recreation it keeps its default of 0.
     */
    int actionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm_single);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        TerenApp.getApp().dmInProgress = true;
        // Fragments are added only on first creation. After recreation the restored message
        // fragment, if any, is taken back, so incoming DMs still reach it.
        if (savedInstanceState == null) {
            // A missing extra defaults to ACTION_LOAD_DM.
            actionType = getIntent().getIntExtra("activity_action", ACTION_LOAD_DM);
            if (actionType == ACTION_NEW_DM) {
                showInviteFragment();
            } else {
                showMessageFragment();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof DirectMessageFragment) {
            messageFragment = (DirectMessageFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sends a screen view to analytics on every start, not only on creation.
        EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, "Direct Message Single");
        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        }
        else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void finish() {
        super.finish();
        // Calling overridePendingTransition right after super.finish applies the fade exit to
        // every path that calls finish, including the home button.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TerenApp.getApp().dmInProgress = false;
    }

    /**
     * An overload taking String, separate from Activity.setTitle(CharSequence); it needs
     * actionBar, so it must not be called before onCreate has run.
     */
    public void setTitle(String title) {
        actionBar.setTitle(title);
    }

    @Override
    protected void onDMReceived(final int sender, final String message, final String name,
                                final boolean isPrivate) {
        // sender, name and isPrivate are ignored. While the invite fragment is shown,
        // messageFragment is null and incoming messages are dropped.
        if(message != null && messageFragment != null) {
            messageFragment.onMessageReceived(message);
        }
    }

    private void showInviteFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, DirectMessageInviteFragment.newInstance(null));
        ft.commit();
    }

    private void showMessageFragment() {
        startDmFragment(null);
    }

    public void startDmFragment(User user) {
        // With a user, the arguments are built here from DM_USER, the user's parcel and id.
        // Without one, the activity's own intent extras become the fragment's arguments.
        if (user != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", DirectMessageFragment.DM_USER);
            bundle.putParcelable("user", user);
            bundle.putLong("userId", user.id);
            messageFragment = DirectMessageFragment.newInstance(bundle);
        } else {
            messageFragment = DirectMessageFragment.newInstance(getIntent().getExtras());
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, messageFragment);
        ft.commit();
    }
}
