package at.calnoren.ekey;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the phone would: the launcher from the manifest, the activities it starts, each
 * screen paused and stopped once the next one covers it, and the main looper while background work
 * finishes.
 */
public final class AppTestSupport {

    /**
     * Keeps the controller of each started activity, so later lifecycle steps drive the same
     * instance. Weak keys let activities the tests drop be collected.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> sScreens = new WeakHashMap<>();

    /**
     * Holds the activities that are currently resumed. Only these are paused, so no screen is
     * paused twice.
     */
    private static final Set<Activity> sResumed = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private AppTestSupport() {
    }

    /** Runs the main looper until done, or fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier done) {
        // 20 seconds of wall clock, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so work posted by the last step has already run.
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The 20 ms pause gives background threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the manifest declares as the launcher. */
    public static Activity startApp() throws ClassNotFoundException {
        EkeyApplication app = EkeyApplication.getApp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first match is used. With no launcher activity in the manifest, get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Making the intent explicit lets start read the class from its component.
        launch.setClassName(app, info.activityInfo.name);
        return start(launch);
    }

    /** Starts the activity the intent names, as far as resumed. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; without one this throws a NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume until it is visible.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        sScreens.put(screen.get(), screen);
        sResumed.add(screen.get());
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /**
     * Starts the next activity that the given one started, or null when it started none. The given
     * one, while resumed, is paused first and stopped once the next one shows (destroyed if it finished).
     */
    public static Activity followStarted(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Only a resumed activity is paused and stopped; one that is already paused is left as it
        // is.
        boolean covered = sResumed.remove(from);
        if (covered) {
            // Paused before the next one starts and stopped only after it shows, as on a phone.
            sScreens.get(from).pause();
        }
        Activity shown = start(next);
        if (covered) {
            sScreens.get(from).stop();
            // A finished activity is destroyed rather than kept for back.
            if (from.isFinishing()) {
                sScreens.get(from).destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** Back on the top screen, unless it finished itself: the screen below comes back and the top one goes. */
    public static void back(Activity top, Activity below) {
        // Skipped when the top activity already finished itself, so it is not finished twice.
        if (!top.isFinishing()) {
            top.onBackPressed();
        }
        if (sResumed.remove(top)) {
            sScreens.get(top).pause();
        }
        // Restart and then resume, the path a stopped activity takes to show again.
        sScreens.get(below).restart().resume();
        sResumed.add(below);
        // The top activity is stopped and destroyed only after the one below has resumed.
        sScreens.get(top).stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home, then the app again: the top screen is paused and stopped, then shown again. */
    public static void homeAndBack(Activity top) {
        sScreens.get(top).pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        sScreens.get(top).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A registered phone: the sample device's serial, the device and its sample data stored. */
    public static void register() {
        DatabaseHelper helper = new DatabaseHelper(EkeyApplication.getApp());
        BundleSettings.setSerialnumber("80164940120165");
        // The device is stored before its sample data.
        helper.fillBtDeviceData();
        helper.fillDummyData();
    }

    /** Every text the view tree shows, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty text falls back to the hint, so an empty input field still shows what it
            // asks for.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into screens/NAME.png of the build folder (needs native graphics). */
    public static File screenshot(Activity activity, String name) throws IOException {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    public static File screenshot(View root, String name) throws IOException {
        // A fixed 480 by 800 px, whatever the display.
        int width = 480;
        int height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screensDir system property overrides the folder; by default it is target/screens
        // under the working directory.
        File dir = new File(System.getProperty("screensDir", "target/screens"));
        // The result is not checked; if the folder cannot be made, FileOutputStream throws.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
