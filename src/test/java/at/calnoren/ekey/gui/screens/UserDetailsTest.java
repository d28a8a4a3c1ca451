/*
 * Tests the user details screen, which is opened for a user read from the database: renaming,
 * deactivating, taking a photo from the phone's contacts, editing, adding and deleting access
 * rights, and deleting the user. open starts the generated activity with the user and waits until
 * the access-right list has rows. user(id) reads the stored user again, so each check sees what
 * was saved rather than what the screen holds. The Contacts provider, registered under the
 * contacts authority, supplies one contact with a PNG photo.
 */
package at.calnoren.ekey.gui.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import at.calnoren.ekey.AppTestSupport;
import at.calnoren.ekey.R;
import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.data.enums.UserStateEnum;
import at.calnoren.ekey.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap creation, PNG compression and the screenshot produce real
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserDetailsTest {

    /** The phone's contacts: one with a photo. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contact list query gets one row whose photo id is 7.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts.PHOTO_ID});
                c.addRow(new Object[] {7});
                return c;
            }
            // Every other query, such as the photo lookup, gets one row in the caller's
            // projection: PNG bytes and then a name. The projection must therefore have exactly
            // two columns, or addRow throws.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFF3F51B5);
            // An 8 by 8 bitmap in one colour, stored as lossless PNG; PNG ignores the quality of
            // 100.
            photo.compress(Bitmap.CompressFormat.PNG, 100, png);
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {png.toByteArray(), "Eva"});
            return c;
        }

        /**
         * Returning true reports the provider as loaded; the write methods change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        AppTestSupport.register();
    }

    private static User user(int id) {
        try {
            // The user is read from the store on each call, and null is returned once the user is
            // deleted.
            return DatabaseManager.getInstance().getUserDao().queryForId(id);
        } catch (java.sql.SQLException e) {
            // The checked exception becomes an AssertionError, so the method can be used inside
            // wait lambdas.
            throw new AssertionError(e);
        }
    }

    private static UserDetailsActivity open(User user) throws Exception {
        final UserDetailsActivity details = (UserDetailsActivity) AppTestSupport.start(
                UserDetailsActivity_.intent(EkeyApplication.getApp()).mUser(user).get());
        // Rights load after start; because of this wait, open is only usable for users with at
        // least one access right.
        AppTestSupport.waitFor("the access rights", () -> !details.mAccessList.getAdapter().isEmpty());
        return details;
    }

    @Test
    public void renamesDeactivatesAndGivesAPhotoFromTheContacts() throws Exception {
        // The provider must be in place before the screen queries the contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        UserDetailsActivity details = open(user(0));
        // In the sample data, user 0 has 9 access rights.
        assertEquals(9, details.mAccessList.getCount());

        details.mTxtName.setText("Anna Maier");
        details.mTxtName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The done action saves the name, and the store is polled until it holds the new name.
        AppTestSupport.waitFor("the new name", () -> "Anna Maier".equals(user(0).getName()));
        details.mCompatSwitch.performClick();
        AppTestSupport.waitFor("inactive", () -> user(0).getState() == UserStateEnum.INACTIVE);

        // Image choice 3 opens a dialog listing the contacts.
        details.mUserImage.setSelection(3);
        AppTestSupport.waitFor("the contacts", () -> ShadowDialog.getLatestDialog() != null);
        // The dialog's custom frame holds the contact list as its first child.
        ListView contacts = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        contacts.performItemClick(null, 0, 0);
        AppTestSupport.waitFor("the photo", () -> ((UserImgAdapter) details.mUserImage.getAdapter()).getUserImg() != null);
        // Changes set RESULT_OK, so the caller knows to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        AppTestSupport.screenshot(details, "user_details");

        // reopened: still renamed, inactive, with the photo
        UserDetailsActivity again = open(user(0));
        assertEquals("Anna Maier", again.mTxtName.getText().toString());
        assertFalse(again.mCompatSwitch.isChecked());
        assertNotNull(((UserImgAdapter) again.mUserImage.getAdapter()).getUserImg());
    }

    @Test
    public void editsDeletesAndAddsAccessRightsAndDeletesTheUser() throws Exception {
        final UserDetailsActivity details = open(user(2));
        final ListView list = details.mAccessList;
        // User 2 has 2 access rights.
        assertEquals(2, list.getCount());

        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
        assertNotNull(edit.getParcelableExtra("at.calnoren.ekey.accessdetails_access"));
        details.findViewById(R.id.activity_user_details_btn_newaccessadmin).performClick();
        Intent admin = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(AccessRightDetailActivity_.class.getName(), admin.getComponent().getClassName());
        // The admin button opens the same access-right screen, flagged as an admin right.
        assertTrue(admin.getBooleanExtra("at.calnoren.ekey.accessdetails_adminright", false));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // A long click on a row deletes that right without asking, which leaves one.
        AppTestSupport.waitFor("one access right left", () -> list.getCount() == 1);

        details.mBtnDeleteUser.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.layout_dialogbuttons_ok).performClick();
        AppTestSupport.waitFor("the screen closed", details::isFinishing);
        // The user is removed from the store only after the confirmation, and the screen then
        // closes.
        assertNull(user(2));
    }
}
