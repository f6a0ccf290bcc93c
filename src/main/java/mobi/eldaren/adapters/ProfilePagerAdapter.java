/*
 * Supplies the pages of a profile ViewPager in one of three modes chosen by the constructor: empty
 * with no pages, private with a single private-profile page, or a full profile of four pages for
 * userId. The four full pages are a posts timeline, an archive, and following and followers user
 * lists. Each page's fragment is built fresh from a Bundle when the pager asks getItem for it.
 * Page titles use the same position switch and show counts from stats, either embedded raw by
 * getPageTitle or split into a title part and a count part for getFormatedPageTitle.
 */
package mobi.eldaren.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import mobi.eldaren.BaseConst;
import mobi.eldaren.fragments.ArchiveFragment;
import mobi.eldaren.fragments.PostsFragment;
import mobi.eldaren.fragments.PrivateProfileFragment;
import mobi.eldaren.fragments.UsersListFragment;
import mobi.eldaren.models.ProfileStats;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    private boolean empty;
    private boolean isPrivate;
    private String userId;
    private ProfileStats stats;

    /**
     * Private mode: getCount reports one page and every title is the same fixed string, so userId
     * and stats are never read.
     */
    public ProfilePagerAdapter(FragmentManager fm, boolean isPrivate) {
        super(fm);
        this.isPrivate = isPrivate;
    }

    /**
     * Empty mode: getCount returns 0, so the pager requests no pages.
     */
    public ProfilePagerAdapter(FragmentManager fm) {
        super(fm);
        empty = true;
    }

    /**
     * Full mode with four pages; stats supplies the counts used by every title method, so it must
     * be set before a title is asked for.
     */
    public ProfilePagerAdapter(String userId, ProfileStats stats, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.userId = userId;
        this.stats = stats;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args;
        if (isPrivate) {
            switch (position) {
                case 0:
                    return PrivateProfileFragment.newInstance();
            }
            return null;
        }
        // Each public page gets its own Bundle. The "position" value passed on is not the page
        // index: pages 1, 2 and 3 pass 0, 1 and 2.
        switch (position) {
            case 0:
                args = new Bundle();
                // The posts page receives a relative URL built from userId, e.g. userId "42" gives
                // "posts/42/timeline".
                args.putString("posts_url", "posts/" + userId + "/timeline");
                args.putInt("position", 0);
                return PostsFragment.newInstance(args);
            case 1:
                args = new Bundle();
                args.putString("userId", userId);
                args.putInt("position", 0);
                return ArchiveFragment.newInstance(args);
            case 2:
                args = new Bundle();
                args.putInt("action", BaseConst.USER_LIST_ACTION_FOLLOWING);
                args.putString("userId", userId);
                args.putInt("position", 1);
                return UsersListFragment.newInstance(args);
            case 3:
                args = new Bundle();
                args.putInt("action", BaseConst.USER_LIST_ACTION_FOLLOWERS);
                args.putString("userId", userId);
                args.putInt("position", 2);
                return UsersListFragment.newInstance(args);
            default:
                break;
        }
        return null;
    }

    @Override
    public int getCount() {
        // Empty wins over private: a pager built empty has 0 pages, a private one 1, and any other
        // 4.
        return this.empty ? 0 : isPrivate ? 1 : 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (isPrivate) {
            return "Privatan profil";
        }
        switch (position) {
            case 0:
                return "Postovi (" + this.stats.postCount + ")";
            case 1:
                return "Istorija";
            case 2:
                // The two user-list titles change wording when userId is "me" in any letter case,
                // and embed the raw count, e.g. followingCount 7 gives a title ending in "(7)".
                return "me".equalsIgnoreCase(userId) ? "Pratim (" + this.stats.followingCount + ")" : "Prati (" + this.stats.followingCount + ")";
            case 3:
                return "me".equalsIgnoreCase(userId) ? "Prate me (" + this.stats.followersCount + ")" : "Prate ga (" + this.stats.followersCount + ")";
        }
        return super.getPageTitle(position);
    }

    /**
     * Joins the plain title and the count part, e.g. page 0 with postCount 12 gives "Postovi
     * (12)", and with postCount 0 gives "Postovi (-)".
     */
    public String getFormatedPageTitle(int position) {
        return getPageTitleFormat(position) + " (" + getPageCountFormat(position) + ")";
    }

    public String getPageTitleFormat(int position) {
        if (this.isPrivate) {
            return "Privatan profil";
        }
        switch (position) {
            case 0:
                return "Postovi";
            case 1:
                return "Istorija";
            case 2:
                return "me".equalsIgnoreCase(userId) ? "Pratim" : "Prati";
            case 3:
                return "me".equalsIgnoreCase(userId) ? "Prate me" : "Prate ga";
            default:
                return null;
        }
    }

    public String getPageCountFormat(int position) {
        if (this.isPrivate) {
            return null;
        }
        switch (position) {
            case 0:
                // Zero or negative counts print as "-" instead of a number; page 1 has no count
                // and always shows "-".
                return stats.postCount > 0 ? stats.postCount + "" : "-";
            case 1:
                return "-";
            case 2:
                return stats.followingCount > 0 ? stats.followingCount + "" : "-";
            case 3:
                return stats.followersCount > 0 ? stats.followersCount + "" : "-";
            default:
                return null;
        }
    }
}
