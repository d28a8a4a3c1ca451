/*
 * Exercises DatabaseManager and DatabaseHelper: the sample data, a reset, the upgrade of a version
 * 1 database, device storage on login, and the replacing and deleting of access rights. Getters
 * answer through handlers. The helpers users and accessOf capture each answer in a list and idle
 * the main looper to collect it. Tests that go through HWServiceManager wait with
 * AppTestSupport.waitFor instead, because those answers arrive later.
 */
package at.calnoren.ekey.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import at.calnoren.ekey.AppTestSupport;
import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.Access;
import at.calnoren.ekey.data.BtDevice;
import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.data.enums.FingerEnum;
import at.calnoren.ekey.data.enums.UserStateEnum;
import at.calnoren.ekey.hwservice.handler.ResultDeviceHandler;
import at.calnoren.ekey.hwservice.handler.ResultListAccessHandler;
import at.calnoren.ekey.hwservice.handler.ResultListRelayHandler;
import at.calnoren.ekey.hwservice.handler.ResultListUserHandler;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;
import at.calnoren.ekey.hwservice.service.HWServiceManager;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Create, reset, upgrade, sample data; and the rules of DatabaseManager. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The shared manager instance that every test reads and writes through.
     */
    private final DatabaseManager db = DatabaseManager.getInstance();

    /** The list a DatabaseManager getter hands to its handler. */
    private static <T> T answer(List<T> box) {
        // Delivers what the getter posted to the main looper. If no answer came, get(0) throws.
        shadowOf(Looper.getMainLooper()).idle();
        return box.get(0);
    }

    private List<User> users() throws Exception {
        final List<List<User>> box = new ArrayList<>();
        ResultListUserHandler handler = new ResultListUserHandler() {
            @Override
            protected void onResult(List<User> result) {
                box.add(result);
            }
        };
        db.getUser(handler);
        return answer(box);
    }

    private List<Access> accessOf(int userId) throws Exception {
        final List<List<Access>> box = new ArrayList<>();
        ResultListAccessHandler handler = new ResultListAccessHandler() {
            @Override
            protected void onResult(List<Access> result) {
                box.add(result);
            }
        };
        db.getAccessRightsByUser(userId, handler);
        return answer(box);
    }

    @Test
    public void freshDatabaseTakesTheSampleData() throws Exception {
        // A new database starts empty; fillDummyData then adds 11 users, 5 relays and 9 access
        // rights for user 0.
        assertEquals(0, users().size());
        new DatabaseHelper(EkeyApplication.getApp()).fillDummyData();

        assertEquals(11, users().size());
        final List<List<Relay>> relays = new ArrayList<>();
        ResultListRelayHandler handler = new ResultListRelayHandler() {
            @Override
            protected void onResult(List<Relay> result) {
                relays.add(result);
            }
        };
        db.getRelays(handler);
        assertEquals(5, answer(relays).size());
        assertEquals(9, accessOf(0).size());
    }

    @Test
    public void resetEmptiesTheDatabase() throws Exception {
        AppTestSupport.register();
        HWServiceManager.getInstance().resetAppData();
        assertEquals(0, users().size());
        assertNull(db.getDevice());
        // A reset also puts the stored serial back to its default "-1".
        assertEquals("-1", BundleSettings.getSerialnumber());
    }

    @Test
    public void upgradeFromVersion1AddsTheStateColumn() throws Exception {
        // Creates database.db at version 1, with a user table that lacks the state column and
        // holds one row with id 7. The DAO below must read that row after the upgrade.
        SQLiteOpenHelper version1 = new SQLiteOpenHelper(EkeyApplication.getApp(), "database.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                database.execSQL("CREATE TABLE `user` (`id` INTEGER PRIMARY KEY, `name` VARCHAR)");
                database.execSQL("INSERT INTO `user` VALUES (7, 'Old')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        };
        version1.getWritableDatabase();
        // Closed so that the manager opens the file itself.
        version1.close();

        Dao<User, Integer> dao = db.getUserDao();
        User old = dao.queryForId(7);
        assertEquals("Old", old.getName());
        // Rows from before the upgrade have no state, but the new column accepts one afterwards.
        assertNull(old.getState());
        old.setState(UserStateEnum.INACTIVE);
        dao.update(old);
        assertEquals(UserStateEnum.INACTIVE, dao.queryForId(7).getState());
    }

    @Test
    public void everyLoginStoresTheDevice() {
        final List<Object> answers = new ArrayList<>();
        // Two logins in a row, each of which must answer with the device; the handler records its
        // serial. An error would be recorded instead and fail the string comparison.
        for (int i = 0; i < 2; i++) {
            HWServiceManager.getInstance().login("80164940120165", new ResultDeviceHandler() {
                @Override
                protected void onResult(BtDevice result) {
                    answers.add(result.getSerialNumber());
                }

                @Override
                protected void onError(Exception ex) {
                    answers.add(ex);
                }
            });
        }
        AppTestSupport.waitFor("two logins", () -> answers.size() == 2);
        assertEquals("[80164940120165, 80164940120165]", answers.toString());
    }

    @Test
    public void newScanOfAFingerReplacesItsAccessRight() throws Exception {
        AppTestSupport.register();
        User user = new User(0, "Anna");
        // Adds a right for user 0's left pointer finger on relay 3.
        db.createAccess(new Access(user, FingerEnum.FingerLeftPointer, new Relay(3, "", true, true, 2, Relay.RelayType.Door)));

        List<Access> access = accessOf(0);
        // The count matches the nine rights user 0 has in the sample data, and the left pointer
        // appears only once, on relay 3. So the new right took the old one's place instead of
        // adding a tenth.
        assertEquals(9, access.size());
        int onPointer = 0;
        for (Access a : access) {
            if (a.getFingerId() == FingerEnum.FingerLeftPointer) {
                onPointer++;
                assertEquals(3, a.getRelay().getId());
            }
        }
        assertEquals(1, onPointer);
    }

    @Test
    public void deletedUserTakesItsAccessRights() throws Exception {
        AppTestSupport.register();
        final List<String> done = new ArrayList<>();
        // Deleting user 2 must remove the user and its rights while leaving user 0's nine.
        HWServiceManager.getInstance().deleteUser(2, new ResultVoidHandler() {
            @Override
            protected void onResult(Void result) {
                done.add("deleted");
            }
        });
        AppTestSupport.waitFor("delete", () -> !done.isEmpty());
        assertFalse(db.getUserDao().idExists(2));
        assertEquals(0, accessOf(2).size());
        assertEquals(9, accessOf(0).size());
    }
}
