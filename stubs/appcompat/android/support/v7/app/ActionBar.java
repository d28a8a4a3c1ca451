// Stand-in for appcompat-v7's ActionBar (not served by Maven Central): hands every call on to the
// framework's android.app.ActionBar; tab listeners get a support-v4 FragmentTransaction.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class ActionBar {

    public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

    private final FragmentActivity mActivity;
    private final android.app.ActionBar mActionBar;

    ActionBar(FragmentActivity activity, android.app.ActionBar actionBar) {
        mActivity = activity;
        mActionBar = actionBar;
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        mActionBar.setDisplayShowCustomEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        mActionBar.setDisplayShowHomeEnabled(enabled);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        mActionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setIcon(int resId) {
        mActionBar.setIcon(resId);
    }

    public void setCustomView(int resId) {
        mActionBar.setCustomView(resId);
    }

    public void setTitle(int resId) {
        mActionBar.setTitle(resId);
    }

    public void setTitle(CharSequence title) {
        mActionBar.setTitle(title);
    }

    public void setNavigationMode(int mode) {
        mActionBar.setNavigationMode(mode);
    }

    public int getTabCount() {
        return mActionBar.getTabCount();
    }

    public Tab newTab() {
        return new Tab(mActionBar.newTab());
    }

    public void addTab(Tab tab) {
        mActionBar.addTab(tab.mTab);
    }

    public interface TabListener {
        void onTabSelected(Tab tab, FragmentTransaction ft);

        void onTabUnselected(Tab tab, FragmentTransaction ft);

        void onTabReselected(Tab tab, FragmentTransaction ft);
    }

    public class Tab implements android.app.ActionBar.TabListener {

        private final android.app.ActionBar.Tab mTab;
        private TabListener mListener;

        Tab(android.app.ActionBar.Tab tab) {
            mTab = tab;
        }

        public Tab setText(CharSequence text) {
            mTab.setText(text);
            return this;
        }

        public Tab setTabListener(TabListener listener) {
            mListener = listener;
            mTab.setTabListener(this);
            return this;
        }

        public int getPosition() {
            return mTab.getPosition();
        }

        @Override
        public void onTabSelected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction unused) {
            // Each callback here begins its own transaction and commits it even when empty.
            // Appcompat's own action bar gives the unselect and select of one tab switch a single
            // shared transaction and commits it only if it holds operations.
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            mListener.onTabSelected(this, ft);
            ft.commit();
        }

        @Override
        public void onTabUnselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction unused) {
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            mListener.onTabUnselected(this, ft);
            ft.commit();
        }

        @Override
        public void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction unused) {
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            mListener.onTabReselected(this, ft);
            ft.commit();
        }
    }
}
