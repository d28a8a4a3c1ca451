/*
 * Static accessors over the app's default SharedPreferences, holding the disclaimer flag, the app
 * and device codes, the serial number and the device MAC. They also wrap FirmwareSettings_ for a
 * pending firmware update. Methods without a Context parameter reach the preferences through
 * EkeyApplication.getApp, so they only work after the application's onCreate has run. Both groups
 * share one preference file, so their key names must stay distinct. Each write here uses commit(),
 * which blocks the caller until the value is saved.
 */
package at.calnoren.ekey.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import at.calnoren.ekey.application.EkeyApplication;

public class BundleSettings {

    private static final String DISCLAIMER_READ = "DISCLAIMER_READ";
    private static final String SECUREAPPCODE = "SECUREAPPCODE";
    private static final String SECUREDEVICECODE = "SECUREDEVICECODE";
    private static final String SECUREAPPCODE_ENABLED = "SECUREAPPCODEENABLED";
    private static final String SERIALNUMBER = "SERIALNUMBER";
    private static final String DEVICEMAC = "DEVICEMAC";

    /**
     * Values meant for the firmware type entry; FirmwareSettings_ reads 0 when no type is stored,
     * which matches neither.
     */
    public static final int FIRMWARE_TYPE_SCANNER = 1;
    public static final int FIRMWARE_TYPE_CONTROL_UNIT = 2;

    public static void setDisclaimerRead(boolean isDisclaimerRead) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean(DISCLAIMER_READ, isDisclaimerRead);
        editor.commit();
    }

    public static boolean isDisclaimerRead() {
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(DISCLAIMER_READ, false);
    }
    
    public static void setSerialnumber(String serialnumber) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString(SERIALNUMBER, serialnumber);
        editor.commit();
    }

    /**
     * Removes all four firmware entries, after which isFirmwareAvailable returns false.
     */
    public static void clearFirmwareSettings(Context context) {
        FirmwareSettings_ settings = new FirmwareSettings_(context);
        settings.changeLog().remove();
        settings.versionNumber().remove();
        settings.serialNumber().remove();
        settings.type().remove();
    }

    public static boolean isFirmwareAvailable(Context context) {
        FirmwareSettings_ settings = new FirmwareSettings_(context);
        // Availability depends only on whether a version entry is present, not on its content.
        return settings.versionNumber().exists();
    }
    
    public static FirmwareSettings_ getFirmwareSettings(Context context) {
        return new FirmwareSettings_(context);
    }
    
    /**
     * Records a pending update; the version entry written here is what isFirmwareAvailable checks.
     */
    public static void setFirmwareAvailable(Context context, String serial, String version, String changelog, int type) {
        FirmwareSettings_ settings = new FirmwareSettings_(context);
        settings.changeLog().put(changelog);
        settings.versionNumber().put(version);
        settings.serialNumber().put(serial);
        settings.type().put(type);
    }
    
    public static String getSerialnumber() {
        // Returns "-1" when no serial has been stored.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(SERIALNUMBER,
                "-1");
    }

    public static void setAppCodeEnabled(boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean(SECUREAPPCODE_ENABLED, enabled);
        editor.commit();
    }

    public static boolean getAppCodeEnabled() {
        // Defaults to true, so the app code counts as enabled until it is explicitly switched off.
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(SECUREAPPCODE_ENABLED, true);
    }

    public static String getSecureAppCode() {
        // Falls back to "9999" until a code has been stored; the device code below uses the same
        // fallback.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(SECUREAPPCODE,
                "9999");
    }

    public static void setSecureAppCode(String appCode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString(SECUREAPPCODE, appCode);
        editor.commit();
    }

    public static String getSecureDeviceCode() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                SECUREDEVICECODE, "9999");
    }

    public static void setSecureDeviceCode(String deviceCode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString(SECUREDEVICECODE, deviceCode);
        editor.commit();
    }

    public static void setDeviceMac(String mac) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString(DEVICEMAC, mac);
        editor.commit();
    }

    public static String getDeviceMac() {
        // Returns an empty string rather than null when no MAC has been stored.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(DEVICEMAC, "");
    }

    private static Context getContext() {
        return EkeyApplication.getApp();
    }

}
