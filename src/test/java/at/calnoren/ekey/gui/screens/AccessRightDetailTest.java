/*
 * Drives the access right screen for one user under Robolectric with native graphics. It waits
 * until the relay spinner and the finger marks on the hand image have loaded, then taps fingers,
 * the scan button and dialog buttons, and checks the dialogs and stored rows. Stored rights are
 * read straight from the Access table by user_id. The two nested classes are Robolectric shadows,
 * switched on per test with @Config, which make the scanner fail with a chosen error or make
 * loading the access list throw. A scan normally goes through a confirm dialog, then a wait
 * dialog, then a message dialog with the outcome.
 */
package at.calnoren.ekey.gui.screens;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import at.calnoren.ekey.AppTestSupport;
import at.calnoren.ekey.R;
import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.Access;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.data.enums.FingerEnum;
import at.calnoren.ekey.data.enums.HWExceptionEnum;
import at.calnoren.ekey.database.DatabaseHelper;
import at.calnoren.ekey.database.DatabaseManager;
import at.calnoren.ekey.hwservice.handler.HWException;
import at.calnoren.ekey.hwservice.handler.ResultListAccessHandler;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;
import at.calnoren.ekey.hwservice.service.HWServiceTestImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.sql.SQLException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessRightDetailTest {

    @Before
    public void setUp() {
        AppTestSupport.register();
    }

    /** The screen for the user, once its access rights are drawn on the hands. */
    private static AccessRightDetailActivity open(int userId, String name) throws Exception {
        final AccessRightDetailActivity screen = (AccessRightDetailActivity) AppTestSupport.start(
                AccessRightDetailActivity_.intent(EkeyApplication.getApp()).mUser(new User(userId, name)).get());
        // Both parts load after the screen starts. The screen counts as ready once the relay
        // spinner has its four entries and at least one finger mark is shown.
        AppTestSupport.waitFor("the fingers", () -> screen.mSpinnerRelay.getCount() == 4 && visibleFingers(screen) > 0);
        return screen;
    }

    private static int visibleFingers(AccessRightDetailActivity screen) {
        int visible = 0;
        // Counts which of the ten finger marks, five per hand, are visible.
        for (View finger : new View[] {screen.mLeftFinger1, screen.mLeftFinger2, screen.mLeftFinger3, screen.mLeftFinger4,
                screen.mLeftFinger5, screen.mRightFinger1, screen.mRightFinger2, screen.mRightFinger3, screen.mRightFinger4, screen.mRightFinger5})
            visible += finger.getVisibility() == View.VISIBLE ? 1 : 0;
        return visible;
    }

    private static String message(Dialog dialog) {
        // Reads the message of a text-only dialog; any other kind of dialog has no such view.
        return ((TextView) dialog.findViewById(R.id.dialog_textonly_tvMessage)).getText().toString();
    }

    /** Scan and Start: the scanner's wait dialog. */
    private static Dialog startScan(AccessRightDetailActivity screen) {
        screen.mBtnScanfinger.performClick();
        // OK in the confirm dialog starts the scan, and the next dialog shown is the scanner's
        // wait dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialogbuttons_ok).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static List<Access> accessesOf(int userId) throws Exception {
        // Reads the table directly through a new helper, bypassing the manager's handlers.
        return new DatabaseHelper(EkeyApplication.getApp()).getDao(Access.class).queryForEq("user_id", userId);
    }

    @Test
    public void fingerTappedOnTheHandsIsScannedAndStored() throws Exception {
        final AccessRightDetailActivity screen = open(1, "Thomas Huber");
        AppTestSupport.screenshot(screen, "access_right");

        // the right thumb: sixth of the ten columns
        View map = screen.mImageMap;
        // The image is split into ten equal columns, and 5.5/10 of the width is the middle of the
        // sixth column, the right thumb. On a map 1000 px wide that is x = 550, at half the
        // height.
        float x = map.getWidth() * 5.5f / 10, y = map.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point make a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.waitFor("the thumb chosen", () -> screen.mSpinnerFinger.getSelectedItem() == FingerEnum.FingerRightThumb);

        screen.mBtnScanfinger.performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        // The confirm text is filled with the user's name, then the finger, then the hand.
        assertEquals(String.format(screen.getString(R.string.dialog_textonly_message_scanfinger), "Thomas Huber",
                screen.getString(R.string.finger_thumb), screen.getString(R.string.hand_right)), message(start));
        start.findViewById(R.id.layout_dialogbuttons_ok).performClick();
        AppTestSupport.waitFor("the scan", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textonly_tvMessage) != null
                && message(ShadowDialog.getLatestDialog()).equals(screen.getString(R.string.dialog_textonly_message_scanfingersuccess)));
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialogbuttons_ok).performClick();

        // After OK on the success message, the screen returns RESULT_OK, and the stored right is
        // the right thumb on the Front door relay.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(FingerEnum.FingerRightThumb, accessesOf(1).get(0).getFingerId());
        assertEquals("Front door", accessesOf(1).get(0).getRelay().getName());
    }

    @Test
    public void usedFingerIsOfferedAsOverwriteAndCancelStoresNothing() throws Exception {
        final AccessRightDetailActivity screen = open(0, "Anna Berger");
        // the only free finger is chosen first
        assertEquals(FingerEnum.FingerRightThumb, screen.mSpinnerFinger.getSelectedItem());

        // Spinner positions follow the fingers' sort order. Idling the looper lets the selection
        // take effect before the scan tap.
        screen.mSpinnerFinger.setSelection(FingerEnum.FingerLeftMiddle.getSortOrder());
        shadowOf(Looper.getMainLooper()).idle();
        screen.mBtnScanfinger.performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        // A finger that already has a right gets the overwrite wording instead.
        assertEquals(String.format(screen.getString(R.string.dialog_textonly_message_scanfinger_overwrite), "Anna Berger",
                screen.getString(R.string.finger_middle), screen.getString(R.string.hand_left)), message(start));

        start.findViewById(R.id.layout_dialogbuttons_cancel).performClick();
        assertFalse(start.isShowing());
        // Cancel closes the dialog and leaves all nine rights.
        assertEquals(9, accessesOf(0).size());
    }

    /** The scanner answering every scan with the error the test sets. */
    @Implements(HWServiceTestImpl.class)
    public static class FailingScanner {
        /**
         * Error for the next scan, which the test sets before each round.
         */
        static HWExceptionEnum sAnswer;

        @Implementation
        protected void createAccessRight(Access access, ResultVoidHandler handler) {
            // Answers at once with the error instead of reaching a scanner.
            handler.onServiceError(new HWException(sAnswer));
        }
    }

    @Test
    @Config(shadows = FailingScanner.class, instrumentedPackages = "at.calnoren.ekey.hwservice.service")
    public void failedScanClosesTheWaitDialogAndSaysWhyOnce() throws Exception {
        AccessRightDetailActivity screen = open(1, "Thomas Huber");
        // Each scanner error is paired by index with the message it must show, in the order
        // ScanTimeout, MaxReached, NoConnection, NotFound.
        HWExceptionEnum[] answers = {HWExceptionEnum.ScanTimeout, HWExceptionEnum.MaxReached, HWExceptionEnum.NoConnection,
                HWExceptionEnum.NotFound};
        int[] messages = {R.string.dialog_textonly_message_scanfingertimeout, R.string.dialog_textonly_message_maxrightsreached,
                R.string.error_connection, R.string.dialog_textonly_message_scanfingerfailure};
        for (int i = 0; i < answers.length; i++) {
            FailingScanner.sAnswer = answers[i];
            final Dialog wait = startScan(screen);
            AppTestSupport.waitFor("the wait dialog closed", () -> !wait.isShowing());
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The wait dialog must be the second-to-last dialog shown and the message dialog the
            // last, so exactly one message follows the closed wait dialog.
            assertEquals(wait, shown.get(shown.size() - 2));
            assertEquals(screen.getString(messages[i]), message(shown.get(shown.size() - 1)));
            // Dismissing the message leaves the screen ready for the next round.
            shown.get(shown.size() - 1).findViewById(R.id.layout_dialogbuttons_ok).performClick();
        }
        // No failed scan stores a right.
        assertEquals(0, accessesOf(1).size());
    }

    /** The database failing to list a user's access rights. */
    @Implements(DatabaseManager.class)
    public static class FailingAccessList {
        @Implementation
        protected void getAccessRightsByUser(int userId, ResultListAccessHandler handler) throws SQLException {
            // Makes the load of the user's rights fail with an SQLException.
            throw new SQLException("disk I/O error");
        }
    }

    @Test
    @Config(shadows = FailingAccessList.class, instrumentedPackages = "at.calnoren.ekey.database")
    public void scanAsksNothingWhileNoFingerIsKnown() throws Exception {
        AccessRightDetailActivity screen = (AccessRightDetailActivity) AppTestSupport.start(
                AccessRightDetailActivity_.intent(EkeyApplication.getApp()).mUser(new User(1, "Thomas Huber")).get());
        AppTestSupport.waitFor("the failed load", () -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        // The load failure shows the unknown-error message.
        assertEquals(screen.getString(R.string.error_unknown), message(error));
        error.findViewById(R.id.layout_dialogbuttons_ok).performClick();

        screen.mBtnScanfinger.performClick();
        // No fingers were loaded, so the scan tap opens no dialog and the error dialog stays the
        // newest.
        assertEquals(error, ShadowDialog.getLatestDialog());
    }

    @Test
    public void scanCancelledInTheWaitDialogStoresNothing() throws Exception {
        AccessRightDetailActivity screen = open(1, "Thomas Huber");
        Dialog wait = startScan(screen);
        // In the wait dialog, OK cancels the scan and finishes the screen.
        wait.findViewById(R.id.layout_dialogbuttons_ok).performClick();
        assertTrue(screen.isFinishing());

        // Waits four seconds of wall time, so that a scan still running could answer, then checks
        // that nothing was stored.
        final long later = System.currentTimeMillis() + 4000;
        AppTestSupport.waitFor("4 seconds", () -> System.currentTimeMillis() > later);
        assertEquals(0, accessesOf(1).size());
        // nor is "stored" said
        assertEquals(wait, ShadowDialog.getLatestDialog());
    }
}
