// Stand-in for the crash reporting service's report of one exception (kept on this machine,
// never sent).
package crittercism.android;

import org.json.JSONException;
import org.json.JSONObject;

public class bd {

    public final Throwable throwable;
    public final long time;
    /** kind of report, "he" for a handled exception */
    public String c;
    /** report payload */
    public JSONObject d = new JSONObject();

    public bd(Throwable throwable, long time) {
        this.throwable = throwable;
        this.time = time;
        try {
            d.put("name", throwable.getClass().getName());
            d.put("reason", String.valueOf(throwable.getMessage()));
            d.put("time", time);
        } catch (JSONException e) {
        }
    }
}
