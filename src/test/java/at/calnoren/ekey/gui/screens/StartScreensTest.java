/*
 * Robolectric tests that start the app from the launcher and go through registration, the app-code
 * screen, the disclaimer and the two main tabs. Each test follows each screen that the previous
 * one launched with AppTestSupport.followStarted, and a null result means nothing further was
 * started. newProcess resets SecurityGuard's static fields before each test, since their values
 * would otherwise carry over from the previous test. The helpers fill the registration fields and
 * the six one-digit PIN fields, and they tap buttons. click then idles the main looper so that
 * posted work has run before the next assertion. One test swaps in CountingApp as the application
 * to count how often the device connection is closed.
 */
package at.calnoren.ekey.gui.screens;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import at.calnoren.ekey.AppTestSupport;
import at.calnoren.ekey.R;
import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.database.DatabaseManager;
import at.calnoren.ekey.gui.common.SecurityGuard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First start, app code, disclaimer and the two main tabs, run from the launcher as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * The serial that registration accepts; other serials such as "12345" are refused.
     */
    private static final String SERIAL = "80164940120165";

    /** The guard's state lives as long as the process; each test is a new start of the app. */
    @Before
    public void newProcess() throws Exception {
        // Only static fields can be read with a null target; the loop sets boolean fields to false
        // and relies on every other declared field being a Set, which it clears.
        for (Field f : SecurityGuard.class.getDeclaredFields()) {
            f.setAccessible(true);
            if (f.getType() == boolean.class) f.setBoolean(null, false);
            else ((Set<?>) f.get(null)).clear();
        }
    }

    @Test
    public void firstStartRegistersTheScanner() throws Exception {
        // With nothing registered yet, the first screen the launcher starts is registration.
        Activity reg = AppTestSupport.followStarted(AppTestSupport.startApp());
        assertTrue(reg instanceof RegistrationActivity_);
        // "9999" is the security code registration accepts for this serial.
        register(reg, SERIAL, "9999");
        AppTestSupport.waitFor("the main screen", reg::isFinishing);

        assertEquals(SERIAL, BundleSettings.getSerialnumber());
        // A successful registration loads 11 users.
        assertEquals(11, DatabaseManager.getInstance().getUserDao().countOf());
        // the code was just given: the main screen shows its tabs and the disclaimer follows, no code is asked
        MainTabActivity main = (MainTabActivity) AppTestSupport.followStarted(reg);
        assertEquals(2, main.getSupportActionBar().getTabCount());
        Activity disclaimer = AppTestSupport.followStarted(main);
        assertTrue(disclaimer instanceof DisclaimerActivity_);
        click(disclaimer, R.id.activity_disclaimer_btn_accept);
        AppTestSupport.back(disclaimer, main);
        // After the disclaimer is accepted and the user goes back, the main screen starts nothing
        // else.
        assertNull(AppTestSupport.followStarted(main));
    }

    @Test
    public void unknownSerialAndWrongCodeAreShownAndNothingIsStored() throws Exception {
        Activity reg = AppTestSupport.followStarted(AppTestSupport.startApp());
        register(reg, "12345", "9999");
        // Each wrong entry shows its own error dialog, which must be closed before the next
        // attempt.
        awaitDialogAndClose(reg.getString(R.string.registration_error_serial));
        register(reg, SERIAL, "1234");
        awaitDialogAndClose(reg.getString(R.string.registration_error_seccode));
        // "-1" is the serial read back when no device is stored, and no users are loaded.
        assertEquals("-1", BundleSettings.getSerialnumber());
        assertEquals(0, DatabaseManager.getInstance().getUserDao().countOf());

        // the device stored by the first login is stored again without failing
        register(reg, SERIAL, "9999");
        AppTestSupport.waitFor("the main screen", reg::isFinishing);
        assertEquals(SERIAL, BundleSettings.getSerialnumber());
    }

    @Test
    public void appCodeIsAskedAtStartAndAfterTheBackgroundOnce() throws Exception {
        // With the app code switched on, the first screen started is the code screen.
        Activity code = AppTestSupport.followStarted(startRegistered(true));
        enterCode(code.findViewById(R.id.activity_appcode_securetextfield), "1234");
        click(code, R.id.activity_appcode_btn_ok);
        assertEquals(code.getString(R.string.appcode_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong code clears the entry, starting with the first PIN field.
        assertEquals("", ((EditText) code.findViewById(R.id.widget_securetextfield_editPin1)).getText().toString());
        code.onBackPressed();
        // Back does not leave the code screen, so the app cannot be entered without the code.
        assertFalse(code.isFinishing());

        MainTabActivity main = enterRightCode(code, "9999");
        assertEquals(2, main.getSupportActionBar().getTabCount());

        // moving between the app's own screens asks nothing
        main.getActionBar().setSelectedNavigationItem(1);
        // The tab's fragment is added later, so its button is polled for until it appears.
        AppTestSupport.waitFor("the administration tab", () -> main.findViewById(R.id.fragment_administration_btn_users) != null);
        for (int page : new int[] {R.id.fragment_administration_btn_users, R.id.fragment_administration_btn_fingerscanner}) {
            click(main, page);
            // Each page is opened and then left with back; no code screen may follow.
            AppTestSupport.back(AppTestSupport.followStarted(main), main);
            assertNull(AppTestSupport.followStarted(main));
        }

        // back from the background the code is asked again, and once given not again
        AppTestSupport.homeAndBack(main);
        Activity again = AppTestSupport.followStarted(main);
        // Returning from the background starts the code screen again.
        assertTrue(again instanceof AppCodeActivity_);
        enterRightCode(again, "9999");
    }

    @Test
    public void disclaimerIsShownUntilAccepted() throws Exception {
        AppTestSupport.register();
        // The code screen is switched off, so the disclaimer comes first.
        BundleSettings.setAppCodeEnabled(false);
        Activity disclaimer = AppTestSupport.followStarted(AppTestSupport.startApp());
        assertTrue(disclaimer instanceof DisclaimerActivity_);
        click(disclaimer, R.id.activity_disclaimer_btn_accept);
        assertTrue(disclaimer.isFinishing());
        // Once accepted, the disclaimer is stored: a new start launches nothing.
        assertNull(AppTestSupport.followStarted(AppTestSupport.startApp()));
    }

    @Test
    public void openRelayTabListsTheRelaysAndOpensOne() throws Exception {
        Activity main = startRegistered(false);
        final ListView list = (ListView) main.findViewById(R.id.fragment_openrelay_list);
        // Four relays are listed; relay 14 is left out.
        AppTestSupport.waitFor("the relays", () -> list.getCount() == 4);
        // An exact 480 by 800 layout makes the list create its row views, so their texts can be
        // read and getChildAt(2) is not null.
        String shown = AppTestSupport.texts(laidOut(list));
        assertFalse(shown.contains(main.getString(R.string.dummy_relay_14)));

        final Relay relay = (Relay) list.getItemAtPosition(2);
        assertTrue(shown.contains(relay.getName()));
        list.performItemClick(list.getChildAt(2), 2, 2);
        AppTestSupport.waitFor("the relay opened", () ->
                main.getString(R.string.openrelay_opened, relay.getName()).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void administrationOpensItsThreePages() throws Exception {
        Activity main = administration();
        int[] buttons = {R.id.fragment_administration_btn_users, R.id.fragment_administration_btn_access,
                R.id.fragment_administration_btn_fingerscanner};
        // The buttons are in pager order, so button index 0, 1 and 2 must open page 0, 1 and 2.
        for (int page = 0; page < 3; page++) {
            click(main, buttons[page]);
            HomeViewPagerActivity pages = (HomeViewPagerActivity) AppTestSupport.followStarted(main);
            assertEquals(page, pages.mPager.getCurrentItem());
        }
    }

    @Test
    public void changedAppCodeIsAskedAtNextStartWhileSwitchedOn() throws Exception {
        Activity main = administration();
        click(main, R.id.fragment_administration_btn_codes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The new code "1357" goes into the first secure field of the dialog.
        enterCode(dialog.findViewById(R.id.widget_securedialog_securetv1), "1357");
        dialog.findViewById(R.id.layout_dialogbuttons_ok).performClick();

        SwitchCompat appCode = (SwitchCompat) main.findViewById(R.id.fragment_administration_switch_appcode);
        // startRegistered(false) leaves the switch off; the click turns it on.
        assertFalse(appCode.isChecked());
        appCode.performClick();
        Activity code = AppTestSupport.followStarted(AppTestSupport.startApp());
        enterCode(code.findViewById(R.id.activity_appcode_securetextfield), "9999");
        click(code, R.id.activity_appcode_btn_ok);
        // The old code "9999" is now refused.
        assertEquals(code.getString(R.string.appcode_wrong), ShadowToast.getTextOfLatestToast());
        enterRightCode(code, "1357");

        appCode.performClick();
        // Switched off again, a new start asks for no code; the disclaimer was already read, so
        // nothing is started.
        assertNull(AppTestSupport.followStarted(AppTestSupport.startApp()));
    }

    @Test
    public void resetLeadsBackToRegistration() throws Exception {
        Activity main = administration();
        click(main, R.id.fragment_administration_btn_reset);
        // Reset must first be confirmed in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialogbuttons_ok).performClick();
        AppTestSupport.waitFor("the reset", main::isFinishing);

        assertTrue(AppTestSupport.followStarted(main) instanceof RegistrationActivity_);
        // Reset forgets the serial ("-1") and deletes every user.
        assertEquals("-1", BundleSettings.getSerialnumber());
        assertEquals(0, DatabaseManager.getInstance().getUserDao().countOf());
    }

    @Test
    @Config(application = CountingApp.class)
    public void deviceConnectionIsClosedWhenTheAppGoesToTheBackground() {
        // setup() takes the activity through create, start and resume, and the connection has not
        // been closed yet.
        ActivityController<MainTabActivity_> main = Robolectric.buildActivity(MainTabActivity_.class).setup();
        CountingApp app = (CountingApp) EkeyApplication.getApp();
        assertEquals(0, app.closed);
        // Pausing and then stopping the screen closes the connection exactly once.
        main.pause().stop();
        assertEquals(1, app.closed);
    }

    /** The application, counting its calls to close the device connection. */
    public static class CountingApp extends EkeyApplication {
        int closed;

        @Override
        public void closeBTConnection() {
            closed++;
            // The real close still runs; the override only counts calls.
            super.closeBTConnection();
        }
    }

    /**
     * Registers, sets the code switch and marks the disclaimer read so it never appears; in these
     * tests the returned activity is the main screen, which may itself start the code screen.
     */
    private static Activity startRegistered(boolean appCode) throws Exception {
        AppTestSupport.register();
        BundleSettings.setAppCodeEnabled(appCode);
        BundleSettings.setDisclaimerRead(true);
        return AppTestSupport.startApp();
    }

    private static Activity administration() throws Exception {
        Activity main = startRegistered(false);
        // Tab 1 is administration; its content is awaited because the fragment is added later.
        main.getActionBar().setSelectedNavigationItem(1);
        AppTestSupport.waitFor("the administration tab", () -> main.findViewById(R.id.fragment_administration_btn_reset) != null);
        return main;
    }

    private static MainTabActivity enterRightCode(Activity code, String right) throws Exception {
        enterCode(code.findViewById(R.id.activity_appcode_securetextfield), right);
        click(code, R.id.activity_appcode_btn_ok);
        MainTabActivity main = (MainTabActivity) AppTestSupport.followStarted(code);
        // the new main screen asks nothing more
        assertNull(AppTestSupport.followStarted(main));
        return main;
    }

    private static void register(Activity reg, String serial, String code) {
        ((EditText) reg.findViewById(R.id.activity_registration_txt_serial)).setText(serial);
        ((EditText) reg.findViewById(R.id.activity_registration_txt_seccode)).setText(code);
        // Clicking also idles the looper, so the registration attempt has been handled when this
        // returns.
        click(reg, R.id.activity_registration_btn_goon);
    }

    private static void awaitDialogAndClose(String message) {
        AppTestSupport.waitFor(message, () -> ShadowDialog.getLatestDialog() != null
                && AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialogbuttons_ok).performClick();
    }

    private static void enterCode(View field, String code) {
        int[] pins = {R.id.widget_securetextfield_editPin1, R.id.widget_securetextfield_editPin2, R.id.widget_securetextfield_editPin3,
                R.id.widget_securetextfield_editPin4, R.id.widget_securetextfield_editPin5, R.id.widget_securetextfield_editPin6};
        // One digit goes into each PIN field, so "1357" fills fields 1 to 4 with "1", "3", "5",
        // "7"; codes longer than six digits would run past the array.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) field.findViewById(pins[i])).setText(code.substring(i, i + 1));
        }
    }

    private static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs work the click posted, such as starting screens or showing toasts, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
