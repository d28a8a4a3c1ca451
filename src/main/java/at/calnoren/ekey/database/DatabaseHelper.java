/*
 * Opens the SQLite file through ORMLite, creates the four entity tables on first use, and migrates
 * older files up to schema version 2. resetDatabase drops those tables and rebuilds them through
 * onCreate. fillBtDeviceData and fillDummyData seed fixed sample rows: one device, then users,
 * relays and accesses that link users, fingers and relays.
 */
package at.calnoren.ekey.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import at.calnoren.ekey.R;
import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.Access;
import at.calnoren.ekey.data.BtDevice;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.data.enums.BrightnessEnum;
import at.calnoren.ekey.data.enums.FingerEnum;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class helps to create and update the database
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "database.db";
    /**
     * Raising this makes Android call onUpgrade with the stored old version, so each new step
     * there must be keyed to the version it brings in.
     */
    private static final int DATABASE_VERSION = 2;


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Each createTable issues a plain CREATE TABLE. The first SQLException stops the
            // remaining tables and is rethrown unchecked, so opening the database fails.
            TableUtils.createTable(connectionSource, Access.class);
            TableUtils.createTable(connectionSource, Relay.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, BtDevice.class);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * onCreate uses only the connection source, which is why null can stand in for the
     * SQLiteDatabase when it is called here after the drops.
     */
    public void resetDatabase() {
        try {
            // Delete tables
            TableUtils.dropTable(getConnectionSource(), Access.class, true);
            TableUtils.dropTable(getConnectionSource(), Relay.class, true);
            TableUtils.dropTable(getConnectionSource(), User.class, true);
            TableUtils.dropTable(getConnectionSource(), BtDevice.class, true);
            // Create them again
            this.onCreate(null, getConnectionSource());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't reset database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Upgrading from 1 to 2 runs upgradeVersion2. A file already at 2 never reaches onUpgrade,
        // and a later move from 2 to 3 skips this step.
        if (oldVersion < newVersion && oldVersion < 2) {
            upgradeVersion2();
        }
    }

    private void upgradeVersion2() {

        try {
            // Adds the column in place, so existing user rows keep their data and read NULL for
            // state. A failure is only printed, so onUpgrade still returns normally and Android
            // records the new version.
            getDao(User.class).executeRawNoArgs("ALTER TABLE User ADD COLUMN state VARCHAR;");
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one device from fixed values and hands it to DatabaseManager rather than a DAO here.
     */
    public void fillBtDeviceData() {
        BtDevice btDevice = new BtDevice("6030515", 4, "80164940120165", "1493231", "80004312120004", false, BrightnessEnum.BrightnessDimmed, 4455778554235698L);

        if (btDevice != null) {
            try {
                // A device already stored is updated; a failed store is silently ignored.
                DatabaseManager.getInstance().createDevice(btDevice);
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Seeds 11 users with ids 0 to 10, 5 relays with ids 0 to 3 and 14, and 12 accesses. Each
     * row's SQLException is swallowed, so one failed insert does not stop the rest. If a DAO
     * cannot be obtained, the error is printed and that whole group is skipped.
     */
    public void fillDummyData() {
        // The names come from string resources, so the application instance must already exist.
        Context context = EkeyApplication.getApp();

        List<User> users = new ArrayList<>();
        users.add(new User(0, context.getString(R.string.dummy_user_1)));
        users.add(new User(1, context.getString(R.string.dummy_user_2)));
        users.add(new User(2, context.getString(R.string.dummy_user_3)));
        users.add(new User(3, context.getString(R.string.dummy_user_4)));
        users.add(new User(4, context.getString(R.string.dummy_user_5)));
        users.add(new User(5, context.getString(R.string.dummy_user_6)));
        users.add(new User(6, context.getString(R.string.dummy_user_7)));
        users.add(new User(7, context.getString(R.string.dummy_user_8)));
        users.add(new User(8, context.getString(R.string.dummy_user_9)));
        users.add(new User(9, context.getString(R.string.dummy_user_10)));
        users.add(new User(10, context.getString(R.string.dummy_user_11)));

        try {
            Dao<User, Integer> dao = getDao(User.class);

            for (User user : users) {
                try {
                    dao.create(user);
                } catch (SQLException e) {
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<Relay> relays = new ArrayList<>();
        // The switch times 2 and 5 are int literals widened to double for the constructor.
        relays.add(new Relay(0, context.getString(R.string.dummy_relay_1), true, true, 2, Relay.RelayType.Door));
        relays.add(new Relay(1, context.getString(R.string.dummy_relay_2), true, true, 5, Relay.RelayType.Garage));
        relays.add(new Relay(2, context.getString(R.string.dummy_relay_3), true, true, 2, Relay.RelayType.Alarm));
        relays.add(new Relay(3, context.getString(R.string.dummy_relay_4), true, true, 2, Relay.RelayType.Door));
        // The relay with id 14 sits at list index 4, which is why the last access uses
        // relays.get(4).
        relays.add(new Relay(14, context.getString(R.string.dummy_relay_14), true, true, 2, Relay.RelayType.Adminberechtigung));

        try {
            Dao<Relay, Integer> dao = getDao(Relay.class);

            for (Relay relay : relays) {
                try {
                    dao.create(relay);
                } catch (SQLException e) {
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<Access> accesses = new ArrayList<>();
        // Accesses link the in-memory User and Relay objects by list position. User ids equal
        // their positions, so users.get(5) is user 5. These rows are attempted even if the linked
        // user or relay failed to insert.
        accesses.add(new Access(users.get(0), FingerEnum.FingerLeftPointer, relays.get(0)));
        accesses.add(new Access(users.get(0), FingerEnum.FingerLeftRing, relays.get(1)));
        accesses.add(new Access(users.get(0), FingerEnum.FingerLeftMiddle, relays.get(2)));
        accesses.add(new Access(users.get(0), FingerEnum.FingerLeftSmall, relays.get(0)));
        accesses.add(new Access(users.get(0), FingerEnum.FingerLeftThumb, relays.get(1)));
        accesses.add(new Access(users.get(0), FingerEnum.FingerRightPointer, relays.get(0)));
        accesses.add(new Access(users.get(0), FingerEnum.FingerRightRing, relays.get(1)));
        accesses.add(new Access(users.get(0), FingerEnum.FingerRightMiddle, relays.get(2)));
        accesses.add(new Access(users.get(0), FingerEnum.FingerRightSmall, relays.get(0)));
        accesses.add(new Access(users.get(5), FingerEnum.FingerLeftThumb, relays.get(0)));
        accesses.add(new Access(users.get(2), FingerEnum.FingerLeftRing, relays.get(1)));
        accesses.add(new Access(users.get(2), FingerEnum.FingerLeftMiddle, relays.get(4)));

        try {
            Dao<Access, Integer> dao = getDao(Access.class);

            for (Access access : accesses) {
                try {
                    dao.create(access);
                } catch (SQLException e) {
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
