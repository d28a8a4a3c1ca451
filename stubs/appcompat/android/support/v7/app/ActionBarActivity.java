// Stand-in for appcompat-v7's ActionBarActivity (not served by Maven Central): a support-v4
// FragmentActivity whose support action bar is the framework's own action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    public ActionBar getSupportActionBar() {
        if (mSupportActionBar == null && getActionBar() != null) {
            mSupportActionBar = new ActionBar(this, getActionBar());
        }
        return mSupportActionBar;
    }
}
