/*
 * Shows a MatchActivity's question list in a pull-to-refresh ListView, switching between a
 * progress bar and the list. The activity owns the list, the adapter only wraps it, and a pull
 * gesture asks the activity to reload. Progress is reported back through local "NEW_QUESTION"
 * broadcasts whose int "action" extra drives NewQuestionReceiver: 1 hides the list behind the
 * progress bar, 2 ends the refresh and shows the list, and 3 to 5 only redraw rows. Static
 * accessors give the nested listeners and QuestionsScrollListener access to private state and to
 * scroll reporting.
 */
package mobi.eldaren.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nineoldandroids.animation.ObjectAnimator;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.adapters.QuestionsAdapter;
import mobi.eldaren.util.ActionBarHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class QuestionsFragment extends Fragment implements OnRefreshListener {

    /**
     * These values match the "action" extras that NewQuestionReceiver compares as literals, so
     * renumbering them alone does not change the receiver.
     */
    public final static int QUESTION_LOAD_START = 1;
    public final static int QUESTION_LOAD_FINISH = 2;
    public final static int QUESTION_UPDATED = 3;
    public final static int QUESTION_ADDED = 4;
    public final static int QUESTION_ANSWERED = 5;
    private ListView listView;
    QuestionsAdapter adapter;
    PullToRefreshLayout pullToRefreshLayout;
    private View contentView;
    private View progressView;
    private View headerView;

    public static QuestionsFragment newInstance(Bundle args) {
        QuestionsFragment f = new QuestionsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver field is set by its initializer during construction, so it already exists
        // here even though it is declared further down.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("NEW_QUESTION"));
    }

    @Override
    public void onDestroy() {
        // Remove the Local Broadcast Receiver
        if(receiver!=null){
            try {
                // This is the same LocalBroadcastManager singleton that registration used, so the
                // receiver stops getting broadcasts once the fragment is destroyed; any exception
                // is only printed.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view lookups here run before onActivityCreated, which relies on listView and the
        // progress and content views already being set.
        pullToRefreshLayout = (PullToRefreshLayout)getView().findViewById(R.id.ptr_layout);

        // We can now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create()
                                .headerLayout(R.layout.refresh_header)
                                .scrollDistance(Const.PTR_SIZE)
                                .build()
                )
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefreshLayout);
        ActionBarHelper.setupSmooth(getActivity(), pullToRefreshLayout);

        contentView = getView().findViewById(R.id.containerContent);
        progressView = getView().findViewById(R.id.progress_bar);
        listView = (ListView)getView().findViewById(R.id.list);

        headerView = getActivity().getLayoutInflater().inflate(R.layout.question_list_top_item, null);
        // The header is added before setAdapter because older ListView versions reject headers
        // added after an adapter. It is also not selectable, so tapping it fires no item click.
        listView.addHeaderView(headerView, null, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Starts with the progress bar visible and the list gone, without animation. The list only
        // appears once loading has finished: right below if the activity has already finished,
        // otherwise when action 2 arrives.
        setContentVisible(false, false);

        // Outside a MatchActivity no adapter or listeners are set, so the receiver's null checks
        // on the adapter skip their redraws.
        if (getActivity() instanceof MatchActivity) {
            adapter = new QuestionsAdapter(getActivity(), ((MatchActivity)getActivity()).getQuestionList());
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new QuestionsScrollListener(this));

            listView.setOnItemClickListener(new QuestionClickListener(this));
            if (!((MatchActivity)getActivity()).getQuestionLoading()) {
                showContent(true);
            }
        }
    }

    private BroadcastReceiver receiver = new NewQuestionReceiver(this);

    @Override
    public void onRefreshStarted(View view) {
        reload();
    }

    private void reload() {
        ((MatchActivity)getActivity()).reloadQuestions();

    }

    /**
     * Returns quietly when the views are not yet found, for example if a broadcast arrives before
     * onViewCreated. The alpha animations only fade the views; the hidden one is set to GONE at
     * once.
     */
    private void setContentVisible(boolean visible, boolean animated) {
        if (progressView == null || contentView == null) {
            return;
        }
        // Decide which view to hide and which to show.
        final View showView = visible ? contentView : progressView;
        final View hideView = visible ? progressView : contentView;

        if (visible) {
            showView.setVisibility(View.VISIBLE);
            // Set the content view to 0% opacity but visible, so that it is visible
            // (but fully transparent) during the animation.
            if (animated) {
                ObjectAnimator.ofFloat(showView, "alpha", 0f, 1f).start();
                ObjectAnimator.ofFloat(hideView, "alpha", 1f, 0f).start();
            }
            hideView.setVisibility(View.GONE);
        } else {
            showView.setVisibility(View.VISIBLE);
            if (animated) {
                ObjectAnimator.ofFloat(showView, "alpha", 0f, 1f).start();
                ObjectAnimator.ofFloat(hideView, "alpha", 1f, 0f).start();
            }
            hideView.setVisibility(View.GONE);
        }
    }

    private void showContent(boolean show) {
        setContentVisible(show, true);
    }

    /**
     * The "position" argument tells the activity which fragment scrolled, so newInstance must be
     * given a Bundle containing it or getInt falls back to 0.
     */
    private void reportScroll(int scrollY) {
        if (getActivity() instanceof MatchActivity) {
            ((MatchActivity)getActivity()).onNewScroll(getArguments().getInt("position"), scrollY);
        }
    }

    public static ListView getListView(QuestionsFragment fragment) {
        return fragment.listView;
    }

    public static void notifyScroll(QuestionsFragment fragment, int scrollY) {
        fragment.reportScroll(scrollY);
    }

    static void setContentShown(QuestionsFragment fragment, boolean show) {
        fragment.showContent(show);
    }

    public static View getHeaderView(QuestionsFragment fragment) {
        return fragment.headerView;
    }

    public static class QuestionClickListener implements AdapterView.OnItemClickListener {
        final QuestionsFragment fragment;

        QuestionClickListener(QuestionsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (this.fragment.getActivity() instanceof MatchActivity) {
                ((MatchActivity)this.fragment.getActivity()).showFullPopupQuestion(this.fragment.adapter.getItem(position - QuestionsFragment.getListView(this.fragment).getHeaderViewsCount()));
            }
        }
    }

    static class NewQuestionReceiver
    extends BroadcastReceiver {
        final QuestionsFragment fragment;

        NewQuestionReceiver(QuestionsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, and like any unknown value it matches no branch and
            // changes nothing.
            int action = intent.getIntExtra("action", 0);
            if (action == 1) {
                if (this.fragment.adapter != null) {
                    this.fragment.adapter.notifyDataSetChanged();
                }
                // Action 1 marks a load start, so the list hides behind the progress bar until
                // action 2 arrives.
                QuestionsFragment.setContentShown(this.fragment, false);
            } else if (action == 2) {
                if (this.fragment.adapter != null) {
                    this.fragment.adapter.notifyDataSetChanged();
                }
                if (this.fragment.pullToRefreshLayout != null) {
                    // Action 2 marks the load finish, so the pull-to-refresh header is cleared and
                    // the list fades back in.
                    this.fragment.pullToRefreshLayout.setRefreshComplete();
                }
                QuestionsFragment.setContentShown(this.fragment, true);
            } else if (action == 4) {
                if (this.fragment.adapter != null) {
                    this.fragment.adapter.notifyDataSetChanged();
                }
            } else if (action == 3) {
                if (this.fragment.adapter != null) {
                    this.fragment.adapter.notifyDataSetChanged();
                }
            } else if (action == 5 && this.fragment.adapter != null) {
                this.fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
