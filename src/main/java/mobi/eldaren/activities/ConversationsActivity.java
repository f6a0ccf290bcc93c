/*
 * Lists the user's direct conversations with pull-to-refresh, an edit mode for deleting rows, and
 * taps that open a single conversation. onCreate wires the list and adapter, shows the loading
 * view and calls loadConversations. The Api callback then fills the adapter and swaps the list in
 * for the loading view. Refresh hides the list, empties the adapter and loads again. Edit mode
 * lives in the adapter's editMode field and decides which menu items are visible, so each change
 * is followed by a menu invalidation. A 401 from either request calls forceLogout.
 */
package mobi.eldaren.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.adapters.ConversationsAdapter;
import mobi.eldaren.models.DirectConversation;
import mobi.eldaren.models.DirectConversationList;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.ActionBarHelper;
import mobi.eldaren.util.DMHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ConversationsActivity extends BaseActionBarActivity implements OnRefreshListener {

    ListView listView;
    ConversationsAdapter adapter;
    PullToRefreshLayout refreshLayout;
    /**
     * Both views must be found for animateContentSwitch to do anything; if either is null it does
     * nothing.
     */
    private View contentView;
    private View loadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // A pull on any child starts a refresh that is reported to onRefreshStarted; the header
        // layout and pull distance come from resources and Const.PTR_SIZE.
        ActionBarPullToRefresh.from(this).options(Options.create().headerLayout(
                        R.layout.partial_refresh_header).scrollDistance(Const.PTR_SIZE).build()
        ).allChildrenArePullable().listener(this).setup(refreshLayout);
        ActionBarHelper.setupSmooth(this, refreshLayout, false);
        contentView = findViewById(R.id.list_layout);
        loadingView = findViewById(R.id.loading_layout);
        listView = (ListView) findViewById(R.id.list);
        adapter = new ConversationsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // ListView positions count header views, so the header count is subtracted to get
                // the adapter index; with one header, tapping position 3 reads adapter item 2.
                String token = adapter.getItem(position-listView.getHeaderViewsCount()).token;
                User user = DMHelper.getFirstParticipant(adapter.getItem(position-listView.getHeaderViewsCount()));
                startSingleMessage(token, user);
            }
        });
        // A row's delete action goes straight to confirmDeleteConversation, which sends the delete
        // request under the loading dialog.
        adapter.setDirectConversationListener(new ConversationsAdapter.DirectConversationListener() {
            @Override
            public void deleteConversation(DirectConversation conversation) {
                confirmDeleteConversation(conversation);
            }
        });
        // Starts with the loading view shown and no animation, since nothing is on screen yet to
        // fade from.
        animateContentSwitch(false, false);
        loadConversations();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_conversations, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each item is null-checked, so a menu lacking one of these ids still works. Edit mode
        // hides Edit and New DM and shows Done, and normal mode does the reverse.
        if(isEditMode()) {
            if(menu.findItem(R.id.action_edit) != null) {
                menu.findItem(R.id.action_edit).setVisible(false);
            }
            if(menu.findItem(R.id.action_new_dm) != null) {
                menu.findItem(R.id.action_new_dm).setVisible(false);
            }
            if(menu.findItem(R.id.action_done) != null) {
                menu.findItem(R.id.action_done).setVisible(true);
            }
        }
        else {
            if(menu.findItem(R.id.action_edit) != null) {
                menu.findItem(R.id.action_edit).setVisible(true);
            }
            if(menu.findItem(R.id.action_new_dm) != null) {
                menu.findItem(R.id.action_new_dm).setVisible(true);
            }
            if(menu.findItem(R.id.action_done) != null) {
                menu.findItem(R.id.action_done).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as handled; ids not matched here go to the superclass.
        boolean result = true;
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        }
        else if(id == R.id.action_new_dm) {
            startNewDmActivity();
        }
        else if(id == R.id.action_edit) {
            setEditMode(true);
        }
        else if(id == R.id.action_done) {
            setEditMode(false);
        }
        else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onRefreshStarted(View view) {
        refreshConversations();
    }

    private void refreshConversations() {
        // The adapter is emptied before reloading, so the rows shown afterwards come only from the
        // new response.
        setContentVisible(false);
        adapter.clearList();
        loadConversations();
    }

    private void loadConversations() {
        Api.getInstance().getDirectConversations(new RequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                onConversationsLoaded((DirectConversationList) response);
            }

            public void onConversationsLoaded(DirectConversationList conversations) {
                // The response can arrive after the activity has started finishing, and in that
                // case the views are left untouched.
                if(isFinishing()) {
                    return;
                }
                if(refreshLayout != null) {
                    // Ends the pull-to-refresh header on both success and failure.
                    refreshLayout.setRefreshComplete();
                }
                // A null response adds no rows but still swaps the list in.
                if(conversations != null) {
                    adapter.addList(conversations);
                }
                setContentVisible(true);
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if(isFinishing()) {
                    return;
                }
                if(refreshLayout != null) {
                    refreshLayout.setRefreshComplete();
                }
                // The loading view stays up after a failure because content visibility is not
                // switched here. A 401 goes to forced logout and any other status to a generic
                // toast.
                if(error.getStatusCode() == 401) {
                    forceLogout();
                }
                else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setContentVisible(boolean visible) {
        animateContentSwitch(visible, true);
    }

    private void animateContentSwitch(boolean contentVisible, boolean animate) {
        // Visibility changes take effect at once, while the alpha animators run afterwards; the
        // view being hidden is set GONE within the same call.
        if(loadingView != null && contentView != null) {
            if(contentVisible) {
                contentView.setVisibility(View.VISIBLE);
                if(animate) {
                    ObjectAnimator.ofFloat(contentView, "alpha", 0, 1).start();
                    ObjectAnimator.ofFloat(loadingView, "alpha", 1, 0).start();
                }
                loadingView.setVisibility(View.GONE);
            }
            else {
                loadingView.setVisibility(View.VISIBLE);
                if(animate) {
                    ObjectAnimator.ofFloat(loadingView, "alpha", 0, 1).start();
                    ObjectAnimator.ofFloat(contentView, "alpha", 1, 0).start();
                }
                contentView.setVisibility(View.GONE);
            }
        }
    }

    private void setEditMode(boolean edit) {
        adapter.setEditMode(edit);
        // Invalidating the menu makes onPrepareOptionsMenu run again, so the Edit and Done items
        // follow the new mode.
        supportInvalidateOptionsMenu();
    }

    private boolean isEditMode() {
        // Returns false while no adapter exists.
        return adapter != null ? adapter.editMode : false;
    }

    private void confirmDeleteConversation(final DirectConversation conversation) {
        // Both callbacks dismiss the same loading tag, so the dialog closes on either outcome
        // unless the activity is finishing.
        showLoadingDialog();
        Api.getInstance().deleteDirectConversation(conversation, new RequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                // The Integer status is never read; success alone triggers the removal.
                onConversationDeleted((Integer) response);
            }

            public void onConversationDeleted(Integer status) {
                if(isFinishing()) {
                    return;
                }

                dismissLoadingDialog();
                // Removes the row locally instead of reloading the whole list.
                adapter.removeConversation(conversation);
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if(isFinishing()) {
                    return;
                }
                dismissLoadingDialog();

                if(error.getStatusCode() == 401) {
                    forceLogout();
                }
                else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
