/*
 * Serves a list of pages to a FragmentPagerAdapter. Position i gives the fragment and the title of
 * the list's i-th entry, and the count is the list size.
 */
package at.calnoren.ekey.gui.screens.homeviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<ViewPagerFragment> mFragments;

    public ViewPagerAdapter(FragmentManager fm, List<ViewPagerFragment> fragments) {
        super(fm);
        // The list is held as passed, not copied.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getTitle();
    }
}
