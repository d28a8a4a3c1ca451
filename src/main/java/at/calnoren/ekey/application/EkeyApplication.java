/*
 * Application subclass that starts crash reporting, keeps a static handle to itself for code that
 * has no Context, and closes the Bluetooth link whenever the app goes to the background. The
 * demo-mode flag lives only in memory, so it is false again after every process start.
 */
package at.calnoren.ekey.application;

import android.app.Application;

import at.calnoren.ekey.R;
import at.calnoren.ekey.hwservice.service.HWServiceManager;

import com.crittercism.app.Crittercism;

public class EkeyApplication extends Application {

    private static EkeyApplication application;
    private boolean isDemoMode;

    public void onCreate() {
        super.onCreate();
        setUpReporting();
        // Assigned only after reporting is set up, so getApp returns null until onCreate has run.
        application = this;
        Foreground.Listener listener = new Foreground.Listener() {

            @Override
            public void onBecameForeground() {

            }

            @Override
            public void onBecameBackground() {
                closeBTConnection();
            }
        };
        Foreground.get(this).addListener(listener);
    }

    public void setUpReporting() {
        String crittercismKey = getResources().getString(R.string.keys_crittercism);
        Crittercism.initialize(getApplicationContext(), crittercismKey);
    }

    public void closeBTConnection() {
        HWServiceManager.getInstance().disconnectBT();
    }

    public static EkeyApplication getApp() {
        return application;
    }

    public boolean isDemoMode() {
        return isDemoMode;
    }

    public void setDemoMode(boolean isDemoMode) {
        this.isDemoMode = isDemoMode;
    }

}
