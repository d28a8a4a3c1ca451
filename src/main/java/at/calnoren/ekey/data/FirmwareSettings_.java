/*
 * Typed access to four firmware-update entries in the default SharedPreferences. Each reader
 * method returns a field helper bound to a fixed key and default: an empty string for the text
 * fields and 0 for type. edit() returns an editor whose same-named methods return the editor
 * itself, so several keys can be set in one chain. The serialNumber key here is a separate entry
 * from BundleSettings' SERIALNUMBER key, although both sit in the same file.
 */
package at.calnoren.ekey.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.googlecode.androidannotations.api.sharedpreferences.EditorHelper;
import com.googlecode.androidannotations.api.sharedpreferences.IntPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.IntPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefField;

public final class FirmwareSettings_ extends SharedPreferencesHelper {
    public FirmwareSettings_(Context context) {
        // Always the default preference file, so instances built from different Contexts of the
        // same app see the same values.
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public FirmwareSettings_.FirmwareSettingsEditor_ edit() {
        return new FirmwareSettings_.FirmwareSettingsEditor_(getSharedPreferences());
    }

    public StringPrefField changeLog() {
        return stringField("changeLog", "");
    }

    public StringPrefField serialNumber() {
        return stringField("serialNumber", "");
    }

    public StringPrefField versionNumber() {
        return stringField("versionNumber", "");
    }

    public IntPrefField type() {
        // 0 is returned when no type is stored, which matches neither FIRMWARE_TYPE_SCANNER nor
        // FIRMWARE_TYPE_CONTROL_UNIT.
        return intField("type", 0);
    }

    public static final class FirmwareSettingsEditor_ extends EditorHelper<FirmwareSettings_.FirmwareSettingsEditor_> {
        FirmwareSettingsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<FirmwareSettings_.FirmwareSettingsEditor_> changeLog() {
            return stringField("changeLog");
        }

        public StringPrefEditorField<FirmwareSettings_.FirmwareSettingsEditor_> serialNumber() {
            return stringField("serialNumber");
        }

        public StringPrefEditorField<FirmwareSettings_.FirmwareSettingsEditor_> versionNumber() {
            return stringField("versionNumber");
        }

        public IntPrefEditorField<FirmwareSettings_.FirmwareSettingsEditor_> type() {
            return intField("type");
        }
    }

}
