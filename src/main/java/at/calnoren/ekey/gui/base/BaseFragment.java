/*
 * Passes a fragment's errors on to the screen that holds it. Both screen base classes are checked,
 * because they declare the same methods without sharing a type for them.
 */
package at.calnoren.ekey.gui.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: errors are handled by the screen that holds the fragment.
 */
public class BaseFragment extends Fragment {

    public boolean handleBtError(Exception e) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity)
            return ((BaseActivity) activity).handleBtError(e);
        if (activity instanceof BaseViewPagerActivity)
            return ((BaseViewPagerActivity) activity).handleBtError(e);
        // A detached fragment, which has a null activity, or a screen of another kind leaves the
        // error unhandled.
        return false;
    }

    public void handleUnknownError(Exception e) {
        Activity activity = getActivity();
        // In the same cases the error is dropped without any dialog or report.
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).handleUnknownError(e);
        else if (activity instanceof BaseViewPagerActivity)
            ((BaseViewPagerActivity) activity).handleUnknownError(e);
    }
}
