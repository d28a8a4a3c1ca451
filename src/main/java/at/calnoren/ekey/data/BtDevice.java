/*
 * ORMLite table and JSON-mapped record describing a connected Bluetooth device, keyed in the
 * database by its serial number. The getters are excluded from JSON output by @JsonIgnore, while
 * the setters are explicitly marked @JsonSetter so incoming JSON can still fill the fields. On
 * output only brightness is written, as its enum ordinal under the name brightness. configuredHW
 * is the one field left out of the full constructor and of toString.
 */
package at.calnoren.ekey.data;

import at.calnoren.ekey.data.enums.BrightnessEnum;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSetter;

@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class BtDevice extends EkeyBtEntity {

    @DatabaseField(canBeNull = true)
    private String swVersion;

    @DatabaseField(canBeNull = true)
    private int numberOfRelays;

    /**
     * Primary key supplied by the caller rather than generated, so it must be set before saving,
     * and two devices with the same serial refer to one row.
     */
    @DatabaseField(id = true)
    private String serialNumber;

    @DatabaseField(canBeNull = true)
    private String  deviceSwVersion;

    @DatabaseField(canBeNull = true)
    private String deviceSerialNumber;

    @DatabaseField(canBeNull = true)
    private boolean hasAdminFinger;

    @DatabaseField(canBeNull = true)
    private BrightnessEnum brightness;

    @DatabaseField(canBeNull = true)
    private long key;

    @DatabaseField(canBeNull = true)
    private String configuredHW;


    public BtDevice() {
    }

    /**
     * configuredHW stays null here and has to be set separately through setConfiguredHW.
     */
    public BtDevice(String swVersion, int numberOfRelays, String serialNumber,
                    String deviceSwVersion, String deviceSerialNumber, boolean hasAdminFinger,
                    BrightnessEnum brightness, long key) {
        this.swVersion = swVersion;
        this.numberOfRelays = numberOfRelays;
        this.serialNumber = serialNumber;
        this.deviceSwVersion = deviceSwVersion;
        this.deviceSerialNumber = deviceSerialNumber;
        this.hasAdminFinger = hasAdminFinger;
        this.brightness = brightness;
        this.key = key;
    }

    @JsonIgnore
    public String getSwVersion() {
        return swVersion;
    }

    @JsonSetter
    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    @JsonIgnore
    public int getNumberOfRelays() {
        return numberOfRelays;
    }

    @JsonSetter
    public void setNumberOfRelays(int numberOfRelays) {
        this.numberOfRelays = numberOfRelays;
    }

    @JsonIgnore
    public String getSerialNumber() {
        return serialNumber;
    }

    @JsonSetter
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @JsonIgnore
    public String getDeviceSwVersion() {
        return deviceSwVersion;
    }

    @JsonSetter
    public void setDeviceSwVersion(String deviceSwVersion) {
        this.deviceSwVersion = deviceSwVersion;
    }

    @JsonIgnore
    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    @JsonSetter
    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    @JsonIgnore
    public boolean isHasAdminFinger() {
        return hasAdminFinger;
    }

    @JsonSetter
    public void setHasAdminFinger(boolean hasAdminFinger) {
        this.hasAdminFinger = hasAdminFinger;
    }

    @JsonIgnore
    public BrightnessEnum getBrightness() {
        return brightness;
    }

    @JsonProperty("brightness")
    public int getBrightnessInt() {
        // Throws NullPointerException when brightness is unset, for example after the no-arg
        // constructor, so getJsonString on such a device fails.
        return this.brightness.ordinal();
    }

    public void setBrightnessInt(int brightness) {
        // The ordinal must lie within BrightnessEnum.values(); 0 gives the first constant, and an
        // out-of-range value throws ArrayIndexOutOfBoundsException.
        this.brightness = BrightnessEnum.values()[brightness];
    }

    /**
     * Enum-typed setter used for incoming brightness; setBrightnessInt is the ordinal-based
     * alternative for callers holding a number.
     */
    @JsonSetter
    public void setBrightness(BrightnessEnum brightness) {
        this.brightness = brightness;
    }

    @JsonIgnore
    public long getKey() {
        return key;
    }

    @JsonSetter
    public void setKey(long key) {
        this.key = key;
    }

    @JsonIgnore
    public String getConfiguredHW() {
        return configuredHW;
    }

    @JsonSetter
    public void setConfiguredHW(String configuredHW) {
        this.configuredHW = configuredHW;
    }

    @Override
    public String toString() {
        // configuredHW is not included.
        return "Device [swVersion=" + swVersion + ", numberOfRelays=" + numberOfRelays
                + ", serialNumber=" + serialNumber + ", deviceSwVersion=" + deviceSwVersion
                + ", deviceSerialNumber=" + deviceSerialNumber + ", hasAdminFinger="
                + hasAdminFinger + ", brightness=" + brightness + ", key=" + key + "]";
    }
}
