/*
 * Supplies the tabs of a match screen, each a fragment created in the constructor and given a
 * position argument equal to its tab index. With a prize the tabs are prize, play and broadcast;
 * without one they are play and broadcast. Pages can later be renamed or removed by tag; renaming
 * notifies the pager, while removal only changes the list.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mobi.eldaren.R;
import mobi.eldaren.fragments.LiveBlogFragment;
import mobi.eldaren.fragments.PrizeFragment;
import mobi.eldaren.fragments.QuestionsFragment;
import mobi.eldaren.models.MatchPage;

public class MatchPagerAdapter extends FragmentStatePagerAdapter {
	private List<MatchPage> pages;
	private Context context;
	private Bundle arguments;
	
	 /**
	  * Starts with no pages; callers fill it through addPage.
	  */
	 public MatchPagerAdapter(Context context, FragmentManager fragmentManager) {

		super(fragmentManager);
		this.context = context;
		pages = new ArrayList<MatchPage>();
	}

    public MatchPagerAdapter(Context context, FragmentManager fragmentManager, boolean rounds, boolean hasPrize) {
	
		super(fragmentManager);
		this.context = context;
		pages = new ArrayList<MatchPage>();

        // Each fragment gets a fresh Bundle so its position argument matches its own tab index;
        // play, for example, is 1 with a prize and 0 without.
        if (hasPrize) {

            arguments = new Bundle();
            arguments.putInt("position", 0);
            addPage("NagradaPage", context.getString(R.string.prize), PrizeFragment.newInstance(arguments));

            arguments = new Bundle();
            arguments.putInt("position", 1);

            addPage("IgrajPage", context.getString(R.string.play),QuestionsFragment.newInstance(arguments));

            arguments = new Bundle();
            arguments.putInt("position", 2);

            addPage("PrenosPage", context.getString(R.string.broadcast), LiveBlogFragment.newInstance(arguments));
        }
        else {

            arguments = new Bundle();
            arguments.putInt("position", 0);
            addPage("IgrajPage", context.getString(R.string.play), QuestionsFragment.newInstance(arguments));

            arguments = new Bundle();
            arguments.putInt("position", 1);
            addPage("PrenosPage", context.getString(R.string.broadcast), LiveBlogFragment.newInstance(arguments));
        }
	}

    @Override
    public Fragment getItem(int position) {
    	return pages.get(position).fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	// Falls back to the generic questions title when a page has no name.
    	return pages.get(position).name != null ? pages.get(position).name : context.getString(R.string.questions);
    }

    @Override
    public int getCount() {
    	return pages.size();
    }
    
    public void addPage(String tag, String title, Fragment fragment) {
    	pages.add(new MatchPage(tag, title, fragment));
    }
    
    /**
     * Returns the adapter's own list, so changes made through it affect the tabs directly.
     */
    public List<MatchPage> getPages() {
    	return pages;
    }
    
    /**
     * Removes the first page with the tag and returns the index before it, so removing the page at
     * 2 returns 1; if no page matches, it returns size minus two. The pager is not notified here.
     */
    public int removePage(String tag) {
    	for(int i=0;i < pages.size();i++) {
    		if (pages.get(i).id.equals(tag)) {
    			pages.remove(i);
    			return i-1;
    		}
    	}
    	
    	return  pages.size()-2;
    }
    
    /**
     * Renames every page with the tag, then notifies the pager so the titles refresh.
     */
    public void updatePage(String tag, String newName)
    {
    	for(int i=0;i < pages.size();i++) {
    		if (pages.get(i).id.equals(tag)) {
    			pages.get(i).name = newName;
    		}
    	}
    	
    	notifyDataSetChanged();
    }
    
    @Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
