// Stand-in for the crash reporting service's reporter (no network). It must hold no anonymous
// or inner class: javac would name it dl$1, the name of the given runnable.
package crittercism.android;

public final class dl {

    /** keeps the reports */
    final Agent a;
    /** knows the opt-out status */
    final Agent d;

    public dl() {
        a = new Agent();
        d = a;
        ReportQueue.clear();
    }

    public void logHandledException(Throwable throwable) {
        new dl$1(this, throwable, System.currentTimeMillis()).run();
    }

    public void setOptOutStatus(boolean optOut) {
        d.optedOut = optOut;
    }
}
