// Stand-in for the crash reporting service's upload queue: reports stay in memory on this
// machine, nothing is sent.
package crittercism.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReportQueue {

    private static final List<bd> reports = new CopyOnWriteArrayList<>();

    void a(bd report) {
        reports.add(report);
    }

    static void clear() {
        reports.clear();
    }

    /** the reports recorded since the reporter was started */
    public static List<bd> getReports() {
        return reports;
    }
}
