// Stand-in for the crash reporting service's state (no network): its report queue and whether
// reporting is opted out.
package crittercism.android;

final class Agent {

    private final ReportQueue queue = new ReportQueue();
    volatile boolean optedOut = false;

    ReportQueue l() {
        return queue;
    }

    /** true while reporting is opted out */
    boolean c() {
        return optedOut;
    }
}
