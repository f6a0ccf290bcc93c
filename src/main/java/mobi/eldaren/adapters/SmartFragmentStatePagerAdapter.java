/*
 * Keeps a position-indexed record of the fragments the pager currently has instantiated, so
 * callers can reach a live page fragment through getRegisteredFragment. instantiateItem adds an
 * entry after the base class creates or restores the fragment. destroyItem removes the entry
 * before the base class tears the fragment down.
 */
package mobi.eldaren.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<Fragment> fragments = new SparseArray<>();

    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Any exception from the removal or from the base teardown is printed and swallowed, so
        // destroyItem never throws.
        try {
            if (fragments.get(position) != null)
                fragments.remove(position);
            super.destroyItem(container, position, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the fragment
     * @param position  position of fragment in view pager
     * @return fragment found by position
     */
    public Fragment getRegisteredFragment(int position) {
        // Returns null for any position not currently instantiated.
        return fragments.get(position);
    }
}
