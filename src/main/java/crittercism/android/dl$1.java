/*
 * Runnable that turns a stored throwable and timestamp into a report object, sets a fixed
 * app_version, removes its logcat entry and passes it on through the reporter, unless the
 * reporter's check returns true.
 */
package crittercism.android;

import org.json.JSONException;

final class dl$1 implements Runnable {
    final dl reporter;
    final long timestamp;
    final Throwable throwable;

    dl$1(dl reporter, Throwable throwable, long timestamp) {
        this.reporter = reporter;
        this.throwable = throwable;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        try {
            // A true result skips building the report.
            if (this.reporter.d.c()) {
                return;
            }
            bd report = new bd(this.throwable, this.timestamp);
            report.c = "he";
            try {
                report.d.put("app_version", "4.5.4");
            } catch (JSONException e) {
            }
            // Runs even when the put above failed, since that exception is swallowed.
            report.d.remove("logcat");
            this.reporter.a.l().a(report);
        } catch (ThreadDeath e) {
        } catch (Throwable t) {
            // Failures while reporting are ignored.
        }
    }
}
