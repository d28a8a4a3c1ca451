package at.calnoren.ekey.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer of the firmware web service: is there a newer firmware for a device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FirmwareInfo {
    /**
     * Keys are matched exactly as the service spells them. Extra keys are ignored, and a missing
     * key leaves 0 or null.
     */
    @JsonProperty("Result")
    int result;
    @JsonProperty("Update")
    int update;
    @JsonProperty("Serial")
    String serial;
    @JsonProperty("Version")
    String version;
    @JsonProperty("ChangeLog")
    String changeLog;

    /** 0 = ok */
    public int getResult() {
        return result;
    }

    /** > 0 = a newer firmware exists */
    public int getUpdate() {
        return update;
    }

    public String getSerial() {
        return serial;
    }

    public String getVersion() {
        return version;
    }

    public String getChangeLog() {
        return changeLog;
    }
}
