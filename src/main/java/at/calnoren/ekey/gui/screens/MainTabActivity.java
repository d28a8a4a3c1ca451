/*
 * Start screen that routes the user according to stored settings and then offers two action-bar
 * tabs, relay opening and administration. onCreate sends an unregistered app to registration, and
 * asks for the app code when it is enabled and not yet entered. Otherwise it shows the disclaimer
 * if unread and starts a firmware check. The check asks the web service about the scanner first,
 * and about the control unit only when no scanner update is reported and none is already flagged.
 * An update found either way is saved in BundleSettings and announced by a notification. Tabs are
 * created on resume once the app is registered.
 */
package at.calnoren.ekey.gui.screens;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.BtDevice;
import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.data.FirmwareInfo;
import at.calnoren.ekey.database.DatabaseManager;
import at.calnoren.ekey.gui.base.BaseViewPagerActivity;
import at.calnoren.ekey.gui.common.SecurityGuard;
import at.calnoren.ekey.gui.screens.maintabactivity.AdministrationFragment_;
import at.calnoren.ekey.gui.screens.maintabactivity.OpenRelayFragment_;
import at.calnoren.ekey.hwservice.handler.ResultHandler;
import at.calnoren.ekey.webservice.WebService;

import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;

import java.sql.SQLException;

@EActivity(R.layout.activity_main_tab)
public class MainTabActivity extends BaseViewPagerActivity implements ActionBar.TabListener {

	/**
	 * True only when the launching intent says so. Otherwise, a launch with the app code enabled
	 * starts AppCodeActivity.
	 */
	@Extra("at.calnoren.ekey.maintabact_codeentered")
	protected boolean mIsCodeEntered = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//check for very first app-call
		if (BundleSettings.getSerialnumber().equals("-1")) {
			// This activity is not finished here, so the theme and action bar setup at the end of
			// onCreate still run.
			RegistrationActivity_.intent(this).start();
		}
		//if no, check if app code has to be entered on every start
		else if(BundleSettings.getAppCodeEnabled() &&
				!mIsCodeEntered) {
			AppCodeActivity_.intent(this).start();
		}
		else {
			// The disclaimer is launched alongside the firmware check, which runs whether or not
			// the disclaimer has been read.
			if(!BundleSettings.isDisclaimerRead()) {
				DisclaimerActivity_.intent(this).start();
			}
			checkScannerFirmware();
		}

		setTheme(R.style.EKeyWithoutDividerTheme);
        // Replaces the action bar title area with a logo-only custom view and blanks the icon.
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        this.getSupportActionBar().setIcon(R.drawable.nothing);
		this.getSupportActionBar().setCustomView(R.layout.actionbar_logo_only);
	}

	/**
	 * Asks the web service whether the control unit, identified by its device serial number and
	 * software version, has newer firmware. It is called only from the scanner check's result
	 * handler.
	 */
	private void checkDeviceFirmware() {
		// Load BtDevice information
		try {
			// Reads the stored device record. An SQLException ends the check with no request sent.
			BtDevice deviceInfo = DatabaseManager.getInstance().getDevice();

			WebService.getInstance().getFirmwareInfo(deviceInfo.getDeviceSerialNumber(), deviceInfo.getDeviceSwVersion(), new ResultHandler<FirmwareInfo>() {

				@Override
				protected void onResult(FirmwareInfo result) {
					// An update is recorded only when getResult() is 0 and getUpdate() is above 0.
					// Any other answer changes nothing before super.onResult runs.
					if (result.getResult() == 0 && result.getUpdate() > 0) {
						// Set new Firmware available
						BundleSettings.setFirmwareAvailable(MainTabActivity.this, result.getSerial(), result.getVersion(), result.getChangeLog(), BundleSettings.FIRMWARE_TYPE_CONTROL_UNIT);
						MainTabActivity.this.showFirmwareNotification(result.getVersion(), result.getChangeLog());
					}
					super.onResult(result);
				}

				@Override
				protected void onError(Exception e) {
					super.onError(e);
				}
			});
		} catch (SQLException e) {
		}
	}

	/**
	 * Builds a notification with sound that cancels itself when tapped. Tapping it relaunches
	 * MainTabActivity_ the way the launcher would, clearing activities above it; the intent
	 * carries no code-entered flag.
	 */
	private void showFirmwareNotification(String newVersion, String changeLog) {
		String contentTitle = getResources().getString(R.string.notification_firmware_title);
		String contentText = getResources().getString(R.string.notification_firmware_message, newVersion, changeLog);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setComponent(new ComponentName(this, MainTabActivity_.class));

		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		// Content
		builder.setContentText(contentText).setContentTitle(contentTitle);
		// Auto-Cancel click
		builder.setAutoCancel(true);
		// Icon
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(pIntent);
		// Notification Bar -> Sound notify
		builder.setDefaults(Notification.DEFAULT_SOUND);

		Notification notification = builder.getNotification();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A fixed id, so a newer firmware notification replaces one that is still shown instead of
		// adding another.
		int notificationId = 1234;
		nm.notify(notificationId, notification);
	}

	/**
	 * Starts the firmware chain with the scanner's serial number and software version. The
	 * control-unit check follows only from this handler's result.
	 */
	private void checkScannerFirmware() {
		// Load BtDevice information
		try {
			BtDevice deviceInfo = DatabaseManager.getInstance().getDevice();

			Log.i(getClass().getName(), "Checking Scanner Firmware");
			WebService.getInstance().getFirmwareInfo(deviceInfo.getSerialNumber(), deviceInfo.getSwVersion(), new ResultHandler<FirmwareInfo>() {

				@Override
				protected void onResult(FirmwareInfo result) {
					if (result.getResult() == 0 && result.getUpdate() > 0) {
						// Set new Firmware available
						BundleSettings.setFirmwareAvailable(MainTabActivity.this, result.getSerial(), result.getVersion(), result.getChangeLog(), BundleSettings.FIRMWARE_TYPE_SCANNER);
						MainTabActivity.this.showFirmwareNotification(result.getVersion(), result.getChangeLog());
					} else {
						// With no scanner update, the control unit is checked only if no firmware
						// is already marked available, so a flag stored on an earlier run skips
						// the second request.
						if (!BundleSettings.isFirmwareAvailable(MainTabActivity.this)) {
							MainTabActivity.this.checkDeviceFirmware();
						}
					}

					super.onResult(result);
				}

				@Override
				protected void onError(Exception e) {
					super.onError(e);
				}
			});
		} catch (SQLException e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		SecurityGuard.onStop(this.getBaseContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		SecurityGuard.onResume(this.getBaseContext());

		// Tabs are built only once the serial number is no longer "-1" and only if none exist yet,
		// so later resumes do not add duplicate tabs.
		if (!BundleSettings.getSerialnumber().equals("-1") && getSupportActionBar().getTabCount() == 0) {
			setupTabs();
		}
	}

	/**
	 * Adds two tabs in order: position 0 is relay opening and 1 is administration, matching the
	 * positions checked in onTabSelected.
	 */
	private void setupTabs() {
		// Specify that tabs should be displayed in the action bar.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Add tabs, specifying the tab's text and TabListener
			// openrelay
		ActionBar.Tab openRelayTab = getSupportActionBar().newTab();
		openRelayTab.setText(getString(R.string.title_openrelay));
		openRelayTab.setTabListener(this);
		getSupportActionBar().addTab(openRelayTab);
			//administration
		ActionBar.Tab administrationTab = getSupportActionBar().newTab();
		administrationTab.setText(getString(R.string.administration));
		administrationTab.setTabListener(this);
		getSupportActionBar().addTab(administrationTab);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Each selection creates a new fragment and replaces whatever fills the activity's content
		// area, so a tab's fragment state is not kept between switches.
		if (tab.getPosition() == 0) {
			ft.replace(android.R.id.content, new OpenRelayFragment_());
		}
		else {
			ft.replace(android.R.id.content, new AdministrationFragment_());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
}
