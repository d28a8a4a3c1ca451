package at.calnoren.ekey.data.enums;

/**
 * brightness setting of the device
 */
public enum BrightnessEnum {
    /**
     * The constants are listed from off to fully on.
     */
    BrightnessOff, BrightnessDimmed, BrightnessOn;
}
