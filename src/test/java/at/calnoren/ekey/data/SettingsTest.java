/*
 * Checks BundleSettings: the values it returns before anything is stored, that each setter's value
 * comes back from its getter, and that the firmware settings are stored as one group and cleared
 * back to their defaults.
 */
package at.calnoren.ekey.data;

import android.content.Context;

import at.calnoren.ekey.application.EkeyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings defaults, storing, clearing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void bundleSettingsHaveDefaultsAndKeepWhatIsStored() {
        // Defaults are: disclaimer not read, serial "-1", app code on, and both secure codes
        // "9999".
        assertFalse(BundleSettings.isDisclaimerRead());
        assertEquals("-1", BundleSettings.getSerialnumber());
        assertTrue(BundleSettings.getAppCodeEnabled());
        assertEquals("9999", BundleSettings.getSecureAppCode());
        assertEquals("9999", BundleSettings.getSecureDeviceCode());

        BundleSettings.setDisclaimerRead(true);
        BundleSettings.setSerialnumber("80164940120165");
        BundleSettings.setAppCodeEnabled(false);
        BundleSettings.setSecureAppCode("1234");
        BundleSettings.setSecureDeviceCode("654321");
        assertTrue(BundleSettings.isDisclaimerRead());
        assertEquals("80164940120165", BundleSettings.getSerialnumber());
        assertFalse(BundleSettings.getAppCodeEnabled());
        assertEquals("1234", BundleSettings.getSecureAppCode());
        assertEquals("654321", BundleSettings.getSecureDeviceCode());
    }

    @Test
    public void firmwareSettingsAreStoredAndCleared() {
        Context context = EkeyApplication.getApp();
        // Fetched once, before anything is stored; the later asserts show that this same object
        // reads the values written afterwards.
        FirmwareSettings_ settings = BundleSettings.getFirmwareSettings(context);
        assertFalse(BundleSettings.isFirmwareAvailable(context));
        // Unset firmware settings read as an empty version and type 0, and the same values come
        // back after clearing.
        assertEquals("", settings.versionNumber().get());
        assertEquals(0, settings.type().get());

        // One call stores serial, version, change log and type together and raises the available
        // flag.
        BundleSettings.setFirmwareAvailable(context, "80164940120165", "2.1", "fixes", BundleSettings.FIRMWARE_TYPE_SCANNER);
        assertTrue(BundleSettings.isFirmwareAvailable(context));
        assertEquals("2.1", settings.versionNumber().get());
        assertEquals("80164940120165", settings.serialNumber().get());
        assertEquals("fixes", settings.changeLog().get());
        assertEquals(BundleSettings.FIRMWARE_TYPE_SCANNER, settings.type().get());

        BundleSettings.clearFirmwareSettings(context);
        assertFalse(BundleSettings.isFirmwareAvailable(context));
        assertEquals("", settings.versionNumber().get());
        assertEquals(0, settings.type().get());
    }
}
