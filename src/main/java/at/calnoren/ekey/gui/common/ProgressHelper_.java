/*
 * Sets up a ProgressHelper for one context. The constructor copies that context into the base
 * field, and startInProgress passes that field on to the loading dialog.
 */
package at.calnoren.ekey.gui.common;

import android.app.Activity;
import android.content.Context;

public final class ProgressHelper_
    extends ProgressHelper
{

    private Context context_;

    private ProgressHelper_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Has no effect for any context, whether or not it is an activity.
     */
    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return ;
        }
    }

    private void init_() {
        mContext = context_;
    }

    /**
     * Each call makes a new instance bound to the given screen.
     */
    public static ProgressHelper_ getInstance_(Context context) {
        return new ProgressHelper_(context);
    }

}
