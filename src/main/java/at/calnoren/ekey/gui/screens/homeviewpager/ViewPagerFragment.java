package at.calnoren.ekey.gui.screens.homeviewpager;

import android.support.v4.app.Fragment;

/**
 * A page of the view pager: its fragment and its title.
 */
public class ViewPagerFragment {

    private Fragment mFragment;
    private String mTitle;

    /**
     * Stores the fragment and title as passed. The title is what the indicator shows for this
     * page.
     */
    public ViewPagerFragment(Fragment fragment, String title) {
        mFragment = fragment;
        mTitle = title;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public String getTitle() {
        return mTitle;
    }
}
