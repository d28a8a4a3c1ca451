package at.calnoren.ekey.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app reaches the foreground (the first of its activities is
 * started) and when it leaves it (the last started activity is stopped).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * Both calls come on the main thread, where activity lifecycle callbacks are delivered.
     */
    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    private final Application mApplication;
    /**
     * Copy-on-write, so adding a listener while the listeners are being told throws no
     * ConcurrentModificationException.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    /** activities between onStart and onStop */
    private int mStarted = 0;

    private Foreground(Application application) {
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * One instance per application; it registers itself for the application's activities.
     */
    public static synchronized Foreground get(Application application) {
        if (instance == null || instance.mApplication != application) {
            instance = new Foreground(application);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStarted++;
        // Only the step from 0 to 1 reports. A new screen starts before the old one stops, so
        // moving between screens never reaches 0.
        if (mStarted == 1) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStarted--;
        // A configuration change stops the activity before its new instance starts, so listeners
        // hear background and then foreground.
        if (mStarted == 0) {
            for (Listener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
