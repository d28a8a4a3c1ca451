// Stand-in for the Crittercism crash reporting service: reports are kept in memory on this
// machine, nothing is sent over the network.
package com.crittercism.app;

import android.content.Context;

import crittercism.android.dl;

public class Crittercism {

    private static dl reporter;

    /**
     * Starts a new reporter; the app id is not used, as nothing is sent.
     */
    public static synchronized void initialize(Context context, String appId) {
        reporter = new dl();
    }

    /**
     * Records the throwable as a handled exception; before initialize nothing is recorded.
     */
    public static synchronized void logHandledException(Throwable throwable) {
        if (reporter != null) {
            reporter.logHandledException(throwable);
        }
    }

    public static synchronized void setOptOutStatus(boolean optOut) {
        if (reporter != null) {
            reporter.setOptOutStatus(optOut);
        }
    }
}
