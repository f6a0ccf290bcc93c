/*
 * Supplies the home screen's tabs to a FragmentStatePagerAdapter from a list of pages built in the
 * constructor. A user whose registration is completed gets timeline, topics, trending and activity
 * tabs; otherwise a single tab shows trending posts under the timeline title. Each tab's fragment
 * is created up front, and getItem returns that same instance every time.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.fragments.ActivityFragment;
import mobi.eldaren.fragments.PostsFragment;
import mobi.eldaren.fragments.TopicsFragment;
import mobi.eldaren.models.MatchPage;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
	private List<MatchPage> pages;
	private Context context;
	
	public HomePagerAdapter(Context context,
			FragmentManager fragmentManager) {
	
		super(fragmentManager);
		this.context = context;
		pages = new ArrayList<MatchPage>();
		// Registration state is read only when the adapter is built, so the choice of tabs is
		// fixed at that point.
		if (TerenApp.getApp().isRegistrationCompleted())
		{
			addPage("TimelinePage", context.getString(R.string.timeline), PostsFragment.newInstance("posts/timeline"));
			addPage("TopicPage", context.getString(R.string.category), TopicsFragment.newInstance());
			addPage("TrendingPage", context.getString(R.string.favorites), PostsFragment.newInstance("posts/trending"));
			addPage("ActivityPage", context.getString(R.string.activities), ActivityFragment.newInstance());
		}
		else
			addPage("TrendingPageUnregistered", context.getString(R.string.timeline), PostsFragment.newInstance("posts/trending"));
	}
	
    @Override
    public Fragment getItem(int position) {
    	return pages.get(position).fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
            return pages.get(position).name;
    }

    @Override
    public int getCount() {
            return pages.size();
    }
    
    /**
     * Appends a tab at the end; the tag is stored with the page but not used for any lookup in
     * this adapter.
     */
    public void addPage(String tag, String title, Fragment fragment) {
    	pages.add(new MatchPage(tag, title, fragment));
    }
}
