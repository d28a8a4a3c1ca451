package at.calnoren.ekey.gui.common;

import android.content.Context;
import android.content.Intent;

import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.gui.screens.AppCodeActivity_;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Asks for the app code again when the app comes back after none of its screens was visible.
 * Every screen reports its onResume and onStop; moving between the app's own screens never asks,
 * because the next screen resumes before the last one stops.
 */
public class SecurityGuard {

    /** Screens resumed and not yet stopped */
    private static final Set<Context> sVisible = Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());

    /** No screen of the app was visible since the last one stopped */
    private static boolean sLeft = false;

    /**
     * The app code screen is up. It reports nothing itself, so while it covers the app its stopped
     * screens don't count as leaving, and the next screen to resume comes after the code.
     */
    private static boolean sCodeAsked = false;

    /**
     * False until the first resume in this process. Because it is static, only a new process
     * resets it.
     */
    private static boolean sStarted = false;

    public static void onResume(Context context) {
        if (!sStarted) {
            // The start itself asks for the code (MainTabActivity)
            sStarted = true;
            sCodeAsked = isCodeNeeded();
        } else if (sCodeAsked) {
            // The resume that follows the code screen clears the flag instead of asking again.
            sCodeAsked = false;
        } else if (sLeft && sVisible.isEmpty() && isCodeNeeded()) {
            sCodeAsked = true;
            // NEW_TASK lets this start from a context that is not an activity.
            AppCodeActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }
        sLeft = false;
        // Weak keys: a screen that never reports onStop drops out of the set once it is garbage
        // collected.
        sVisible.add(context);
    }

    public static void onStop(Context context) {
        sVisible.remove(context);
        if (sVisible.isEmpty() && !sCodeAsked) {
            sLeft = true;
        }
    }

    /**
     * Only a registered app with the app code switched on asks for it.
     */
    private static boolean isCodeNeeded() {
        return BundleSettings.getAppCodeEnabled() && !BundleSettings.getSerialnumber().equals("-1");
    }
}
