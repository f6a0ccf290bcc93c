/*
 * Supplies a view pager with ranking pages, one UserRankingFragment for each competition, each
 * titled with the competition's name. setCompetitions builds the pages, and a global ranking page
 * is put first when no competition has type GAMEWEEK. Each MatchPage holds the fragment and title
 * served by getItem and getPageTitle.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import mobi.eldaren.R;
import mobi.eldaren.fragments.UserRankingFragment;
import mobi.eldaren.models.Competition;
import mobi.eldaren.models.CompetitionList;
import mobi.eldaren.models.MatchPage;

public class CompetitionsAdapter extends SmartFragmentStatePagerAdapter {
    private Context context;
    private List<MatchPage> pages;

    public CompetitionsAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        this.pages = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).name;
    }

    /**
     * Pages are appended to those already held, and nothing is cleared or notified here. A null
     * list still produces the global page.
     */
    public void setCompetitions(CompetitionList list) {
        boolean isGameweek = false;
        if (list != null) {
            for (Competition competition : list) {
                Bundle bundle = new Bundle();
                // Each fragment receives its competition under the key "competition", while the
                // global page gets an empty Bundle.
                bundle.putParcelable("competition", competition);
                pages.add(new MatchPage("ranking_" + competition.id, competition.name, UserRankingFragment.newInstance(bundle)));
                // Once any competition matches, case-insensitively, the flag stays true: with
                // types LEAGUE and gameweek it ends true, so no global page is added.
                isGameweek = "GAMEWEEK".equalsIgnoreCase(competition.type) ? true : isGameweek;
            }
        }

        // Without a gameweek competition the global ranking comes first
        if(isGameweek == false) {
            pages.add(0, new MatchPage("global", context.getString(R.string.mobi_eldaren_strings_ranking_global), UserRankingFragment.newInstance(new Bundle())));
        }
    }



}
