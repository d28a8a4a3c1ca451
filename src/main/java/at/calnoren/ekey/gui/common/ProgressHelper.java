package at.calnoren.ekey.gui.common;

import android.content.Context;

import at.calnoren.ekey.gui.widgets.Dialogs;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

/**
 * Shows the loading dialog on its screen while something is in progress. Calls nest: each start
 * needs its stop.
 */
@EBean
public class ProgressHelper {

    /**
     * Set by ProgressHelper_ to the context passed to getInstance_; the loading dialog opens on
     * it.
     */
    @RootContext
    Context mContext;

    public void startInProgress() {
        Dialogs.showLoadingDialog(mContext);
    }

    public void stopInProgress() {
        Dialogs.closeLoadingDialog();
    }
}
