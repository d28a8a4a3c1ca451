/*
 * Robolectric tests that open the home pager screen at a chosen page and drive its users, relays
 * and fingerscanner lists through search, dialogs and the screens they start. Each test opens a
 * page with openPage, then polls the list adapter with waitForCount until the expected row count
 * appears, and picks rows with tap. A screen started for a result is either checked only as an
 * intent or actually started with AppTestSupport.start. In the second case returnResult delivers
 * its result code and intent to the home screen, which then reloads its list. swipes shows whether
 * the pager still takes touch input, which reveals whether a focused search field blocks paging.
 */
package at.calnoren.ekey.gui.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import at.calnoren.ekey.AppTestSupport;
import at.calnoren.ekey.R;
import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The administration pages as the administration tab opens them: users, relays, fingerscanner.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminPagesTest {

    @Before
    public void setUp() {
        // The app is registered before every test, and the counts asserted below depend on the
        // sample data this leaves, such as 11 users and relays 0 to 3.
        AppTestSupport.register();
    }

    private Activity openPage(int page) throws Exception {
        // The generated intent builder sets mPageIndex, so the pager opens on that page: 0 for
        // users, 1 for relays, 2 for the fingerscanner.
        return AppTestSupport.start(HomeViewPagerActivity_.intent(EkeyApplication.getApp()).mPageIndex(page).get());
    }

    private static void waitForCount(final ListView list, final int count) {
        // The lambda reads the adapter again on each poll, so a reload that replaces the adapter
        // is still seen; the text is only the wait's description.
        AppTestSupport.waitFor(count + " rows", () -> list.getAdapter().getCount() == count);
    }

    private static void tap(ListView list, int position) {
        // The row view comes from the adapter rather than from laid-out children, so a click works
        // before any layout pass; the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The next started screen, its result handed back to the screen that asked for it. */
    private static void returnResult(Activity from, Activity started) {
        ShadowActivity done = shadowOf(started);
        // Robolectric matches the started intent against those the home screen started for a
        // result, and then runs its result handling with the code and data the finished screen
        // set.
        shadowOf(from).receiveResult(started.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    private static boolean swipes(View pager) {
        // A single down event at (10, 10); the result is true only if the pager consumes it,
        // meaning a swipe could begin.
        return pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void usersPageListsSearchesAndOpensDetails() throws Exception {
        HomeViewPagerActivity home = (HomeViewPagerActivity) openPage(0);
        ListView list = (ListView) home.findViewById(R.id.fragment_user_list);
        waitForCount(list, 11);

        EditText search = (EditText) home.findViewById(R.id.fragment_user_search);
        assertFalse(search.hasFocus());
        search.requestFocus();
        // While the search field has focus, the pager refuses touch input.
        assertFalse(swipes(home.mPager));
        // a part of the name, case ignored
        String name = ((User) list.getAdapter().getItem(3)).getName();
        // The name minus its first letter, in upper case, still matches exactly one of the 11
        // rows; for a name "Anna" the filter would be "NNA".
        search.setText(name.substring(1).toUpperCase());
        assertEquals(1, list.getAdapter().getCount());
        search.setText("");
        // An empty filter brings back every row.
        assertEquals(11, list.getAdapter().getCount());
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The done action takes focus away from the field, so the pager swipes again.
        assertFalse(search.hasFocus());
        assertTrue(swipes(home.mPager));

        // The list is filtered to the full name, so row 0 is that user and its details intent must
        // carry the same name.
        tap(list, 0);
        Intent details = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(UserDetailsActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals(name, ((User) details.getParcelableExtra("at.calnoren.ekey.userdetails_user")).getName());
    }

    @Test
    public void newUserIsListedAfterItsFirstScan() throws Exception {
        Activity home = openPage(0);
        ListView list = (ListView) home.findViewById(R.id.fragment_user_list);
        waitForCount(list, 11);

        // The new-user button asks for a name in a dialog; its OK button starts the access-right
        // screen for a result.
        home.findViewById(R.id.fragment_user_btn_newuser).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.dialog_username_name)).setText("Nora Neu");
        ask.findViewById(R.id.layout_dialogbuttons_ok).performClick();

        Activity access = AppTestSupport.start(shadowOf(home).getNextStartedActivityForResult().intent);
        // Scanning a finger first needs confirmation in a dialog.
        access.findViewById(R.id.activity_accessright_btn_scanfinger).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialogbuttons_ok).performClick();
        // the scan stand-in takes 3 s, then says so in a text dialog
        AppTestSupport.waitFor("scan result", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textonly_tvMessage) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialogbuttons_ok).performClick();
        // Closing the scan result dialog ends the access-right screen.
        assertTrue(access.isFinishing());

        returnResult(home, access);
        // The new user is only listed once the result reaches the home screen, and it appears
        // last, at position 11.
        waitForCount(list, 12);
        assertEquals("Nora Neu", ((User) list.getAdapter().getItem(11)).getName());
    }

    @Test
    public void relaysPageAndRelayDetails() throws Exception {
        Activity home = openPage(1);
        ListView list = (ListView) home.findViewById(R.id.fragment_relays_list);
        // a blank row and relays 0 to 3, not 14
        waitForCount(list, 5);
        // Position 1 is the first relay, because row 0 is blank.
        Relay relay = (Relay) list.getAdapter().getItem(1);
        assertEquals(0, relay.getId());

        tap(list, 1);
        Activity detail = AppTestSupport.start(shadowOf(home).getNextStartedActivityForResult().intent);
        ListView accesses = (ListView) detail.findViewById(R.id.activity_relay_detail_accesslist);
        // sample data: five fingers open relay 0
        waitForCount(accesses, 5);

        // a new access for this relay
        detail.findViewById(R.id.activity_relay_detail_btn_newaccess).performClick();
        Intent newAccess = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(AccessRightDetailActivity_.class.getName(), newAccess.getComponent().getClassName());
        // The new-access screen receives the relay it was opened from, here id 0.
        assertEquals(0, ((Relay) newAccess.getParcelableExtra("at.calnoren.ekey.accessdetails_relay")).getId());

        ((EditText) detail.findViewById(R.id.activity_relay_detail_txt_name)).setText("Hoftor");
        ((Spinner) detail.findViewById(R.id.activity_relay_detail_type)).setSelection(Relay.RelayType.Garage.getRelayTypeId());
        AppTestSupport.waitFor("type chosen", () -> true);
        detail.findViewById(R.id.activity_relay_detail_btn_save).performClick();
        // Saving is awaited because the screen only finishes after the save completes.
        AppTestSupport.waitFor("saved", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        returnResult(home, detail);
        // After the result is handed back, the list reloads and the edited relay keeps position 1
        // with its new type.
        AppTestSupport.waitFor("renamed relay listed", () -> AppTestSupport.texts(list).contains("Hoftor"));
        Relay listed = (Relay) list.getAdapter().getItem(1);
        assertEquals(Relay.RelayType.Garage, listed.getRelayType());
    }

    @Test
    public void fingerscannerPageShowsSerialAndVersion() throws Exception {
        Activity home = openPage(2);
        final View list = home.findViewById(R.id.fragment_fscanner_list);
        // The serial and the firmware value both appear as text somewhere in the list's rows.
        AppTestSupport.waitFor("scanner row", () -> AppTestSupport.texts(list).contains("80164940120165"));
        assertTrue(AppTestSupport.texts(list).contains("6030515"));
        // the list asks for a row again on each layout pass; it is built once
        ListView rows = (ListView) list;
        // With no view to reuse, the row has a single child, so building the row again adds
        // nothing to it.
        assertEquals(1, ((ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildCount());
    }
}
