package at.calnoren.ekey.database;

import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.Access;
import at.calnoren.ekey.data.BtDevice;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.hwservice.handler.ResultListAccessHandler;
import at.calnoren.ekey.hwservice.handler.ResultListRelayHandler;
import at.calnoren.ekey.hwservice.handler.ResultListUserHandler;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads and writes the local database. One instance per application.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final EkeyApplication mApp;
    private final DatabaseHelper mHelper;

    private DatabaseManager(EkeyApplication app) {
        mApp = app;
        mHelper = new DatabaseHelper(app);
    }

    /**
     * A new application (e.g. after the process was restarted) gets a new helper.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null || instance.mApp != EkeyApplication.getApp()) {
            instance = new DatabaseManager(EkeyApplication.getApp());
        }
        return instance;
    }

    public Dao<User, Integer> getUserDao() throws SQLException {
        return mHelper.getDao(User.class);
    }

    private Dao<Relay, Integer> getRelayDao() throws SQLException {
        return mHelper.getDao(Relay.class);
    }

    private Dao<Access, Integer> getAccessDao() throws SQLException {
        return mHelper.getDao(Access.class);
    }

    private Dao<BtDevice, String> getDeviceDao() throws SQLException {
        return mHelper.getDao(BtDevice.class);
    }

    /**
     * Stores the device, or updates it when its serial number is already stored. Logins may run
     * at the same time, so one store waits for the other.
     */
    public synchronized void createDevice(BtDevice device) throws SQLException {
        getDeviceDao().createOrUpdate(device);
    }

    /**
     * @return the stored device, null if none is stored
     */
    public BtDevice getDevice() throws SQLException {
        // queryForAll sets no order. With more than one row, whichever row the database returns
        // first is used.
        List<BtDevice> devices = getDeviceDao().queryForAll();
        return devices.isEmpty() ? null : devices.get(0);
    }

    public void getUser(ResultListUserHandler handler) throws SQLException {
        // The handler is called on this thread with the full list, which is empty when no user is
        // stored.
        handler.onServiceResult(getUserDao().queryForAll());
    }

    public void createUser(User user) throws SQLException {
        // The id is the primary key, so a user number that is already stored makes create throw.
        getUserDao().create(user);
    }

    public void updateUser(User user) throws SQLException {
        // Matched by id; a user not yet stored changes no row.
        getUserDao().update(user);
    }

    /**
     * Deletes the user together with its access rights.
     */
    public void deleteUser(int userId) throws SQLException {
        // Access rows go first. The two deletes share no transaction, so a failing user delete
        // leaves the user with no access rights.
        DeleteBuilder<Access, Integer> deleteBuilder = getAccessDao().deleteBuilder();
        // "user_id" is the column name in the Access table; renaming that column needs this string
        // changed.
        deleteBuilder.where().eq("user_id", new SelectArg(userId));
        deleteBuilder.delete();

        getUserDao().deleteById(userId);
    }

    public void getRelays(ResultListRelayHandler handler) throws SQLException {
        handler.onServiceResult(getRelayDao().queryForAll());
    }

    public void updateRelay(Relay relay) throws SQLException {
        getRelayDao().update(relay);
    }

    public void getAccessRightsByUser(int userId, ResultListAccessHandler handler) throws SQLException {
        // An unknown user id gives an empty list.
        handler.onServiceResult(getAccessDao().queryBuilder().where().eq("user_id", new SelectArg(userId)).query());
    }

    public void getAccessRightsByRelay(int relayId, ResultListAccessHandler handler) throws SQLException {
        handler.onServiceResult(getAccessDao().queryBuilder().where().eq("relay_id", new SelectArg(relayId)).query());
    }

    /**
     * A finger opens one relay: a new scan of a user's finger replaces that finger's access right.
     */
    public void createAccess(Access access) throws SQLException {
        // Delete and create are separate steps: if create fails, the old right is already gone.
        DeleteBuilder<Access, Integer> deleteBuilder = getAccessDao().deleteBuilder();
        deleteBuilder.where().eq("user_id", new SelectArg(access.getUserId()))
                .and().eq("fingerId", new SelectArg(access.getFingerId()));
        deleteBuilder.delete();

        getAccessDao().create(access);
    }

    public void deleteAccess(Access access) throws SQLException {
        getAccessDao().delete(access);
    }
}
