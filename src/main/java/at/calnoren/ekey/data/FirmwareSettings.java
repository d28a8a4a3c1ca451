/*
 * Declares the firmware-update preference fields, which live in the app's default
 * SharedPreferences and are read and written through FirmwareSettings_.
 */
package at.calnoren.ekey.data;

import com.googlecode.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface FirmwareSettings {

	int type();
	
	String versionNumber();
	String serialNumber();
	String changeLog();
}
