/*
 * Answers each HWService call locally instead of talking to a device: login accepts only IDs with
 * one fixed prefix and builds a fixed BtDevice, while user, access and relay calls read and write
 * the local database through DatabaseManager and report through the handler. Methods marked
 * @Background run on an executor through the subclass that wraps them; the others, such as
 * loginSecCode, resetAppData and openRelay, run and call back on the caller's thread. Each catch
 * of SQLException forwards it to onServiceError and skips the success callback. createAccessRight
 * and cancelAccessRightCreation share the static cancel flag.
 */
package at.calnoren.ekey.hwservice.service;

import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.Access;
import at.calnoren.ekey.data.BtDevice;
import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.data.enums.BrightnessEnum;
import at.calnoren.ekey.data.enums.HWExceptionEnum;
import at.calnoren.ekey.database.DatabaseHelper;
import at.calnoren.ekey.database.DatabaseManager;
import at.calnoren.ekey.hwservice.handler.FirmwareResultHandler;
import at.calnoren.ekey.hwservice.handler.HWException;
import at.calnoren.ekey.hwservice.handler.ResultDeviceHandler;
import at.calnoren.ekey.hwservice.handler.ResultListAccessHandler;
import at.calnoren.ekey.hwservice.handler.ResultListRelayHandler;
import at.calnoren.ekey.hwservice.handler.ResultListUserHandler;
import at.calnoren.ekey.hwservice.handler.ResultUserHandler;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

@EBean
public class HWServiceTestImpl implements HWService {

    /** Set by a cancel; the pending scan then stores nothing. Static, as each call gets a new instance. */
    private static volatile boolean sScanCanceled = false;

    @Override
    @Background
    public void login(String detectedID, ResultDeviceHandler handler) {
        BtDevice dev = null;

        // Only an ID starting with this prefix is known; any other ID leaves dev null and ends in
        // a NotFound error, and a null ID makes startsWith throw.
        if (detectedID.startsWith("8016494012016")) {
            // All fields are constants, so every matching ID yields an identical device, whatever
            // digits follow the prefix.
            dev = new BtDevice("6030515",
                    4,
                    "80164940120165",
                    "1493231",
                    "80004312120004",
                    false,
                    BrightnessEnum.BrightnessDimmed,
                    4455778554235698L);
        }

        simDelay();

        if (dev == null) {
            handler.onServiceError(new HWException(HWExceptionEnum.NotFound));
            return;
        }

        // The device is stored before the handler sees it; a failed insert ends the call with
        // onServiceError and no device.
        try {
            DatabaseManager.getInstance().createDevice(dev);
        } catch (SQLException e) {
            handler.onServiceError(e);
            return;
        }

        handler.onServiceResult(dev);
    }

    @Override
    public void resetBTConnection() {

    }

    @Override
    public void updateDimmed(BtDevice dev, ResultVoidHandler handler) {
        // Success is reported at once without reading dev or touching the database.
        handler.onServiceResult(null);
    }

    @Override
    public void disconnectBT() {

    }

    @Override
    public void loginSecCode(String detectedID, String securityCode, ResultDeviceHandler handler) {
        // Both checks must pass: the same ID prefix as login, and a code equal to the one
        // BundleSettings already holds; failing either gives AccessDenied.
        if (!detectedID.startsWith("8016494012016") || !securityCode.equals(BundleSettings.getSecureDeviceCode())) {
            handler.onServiceError(new HWException(HWExceptionEnum.AccessDenied));
            return;
        }

        simDelay();

        BundleSettings.setSecureDeviceCode(securityCode);
        // Unlike login, the result is null rather than a device, and nothing is written to the
        // database.
        handler.onServiceResult(null);
    }

    @Override
    @Background
    public void resetScanSystem(String appCode, ResultVoidHandler handler) {
        simDelay();
        // The wipe finishes before the callback, so the handler sees the reset state; appCode is
        // not read.
        resetAppData();
        handler.onServiceResult(null);
    }

    @Override
    public void resetAppData() {
        // Puts the app settings back to fixed values, "9999" as app code and "-1" as serial number
        // with the app code enabled, then clears the firmware settings.
        BundleSettings.setSecureAppCode("9999");
        BundleSettings.setSerialnumber("-1");
        BundleSettings.setAppCodeEnabled(true);
        BundleSettings.clearFirmwareSettings(EkeyApplication.getApp().getApplicationContext());

        // The database is reset only after the settings, through a new DatabaseHelper on the
        // application context.
        new DatabaseHelper(EkeyApplication.getApp().getApplicationContext()).resetDatabase();
    }

    @Override
    @Background
    public void changeAppAndHWCode(String oldAppCode, String newAppCode, ResultVoidHandler handler) {
        // Neither code is read or stored; the call only reports success.
        simDelay();
        handler.onServiceResult(null);
    }

    @Override
    @Background
    public void getUser(ResultListUserHandler handler, ServiceRqMode mode) {
        simDelay();

        try {
            // The handler is passed on, so DatabaseManager delivers the list; this method reports
            // only a SQLException itself.
            DatabaseManager.getInstance().getUser(handler);
        } catch (SQLException e) {
            handler.onServiceError(e);
        }
    }

    @Override
    @Background
    public void deleteUser(int userId, ResultVoidHandler handler) {
        simDelay();

        try {
            DatabaseManager.getInstance().deleteUser(userId);
        } catch (SQLException e) {
            handler.onServiceError(e);
            return;
        }

        handler.onServiceResult(null);
    }

    @Override
    public void cancelFirmwareUpdate() {

    }

    /**
     * The demo device opens every relay at once.
     */
    @Override
    public void openRelay(int id, ResultVoidHandler handler) {
        // id is not read, and success comes back on the caller's thread.
        handler.onServiceResult(null);
    }

    @Background
    @Override
    public void updateUser(User newUser, ResultVoidHandler handler) {

        simDelay();

        try {
            DatabaseManager.getInstance().updateUser(newUser);
        } catch (SQLException e) {
            handler.onServiceError(e);
            return;
        }

        handler.onServiceResult(null);
    }

    @Override
    @Background
    public void createUser(User user, ResultUserHandler handler) {
        simDelay();

        try {
            Dao<User, Integer> dao = DatabaseManager.getInstance().getUserDao();
            // use the first free id
            for (int i = 0; ; i++) {
                // Ids are probed from 0 upward with one query each, so with ids 0, 1 and 3 taken
                // the new user gets 2; the loop ends only by the return or a SQLException.
                if (!dao.idExists(i)) {
                    // The id is set on the passed object, so the handler receives that same User
                    // with its new id.
                    user.setId(i);
                    DatabaseManager.getInstance().createUser(user);
                    handler.onServiceResult(user);
                    return;
                }
            }
        } catch (SQLException e) {
            handler.onServiceError(e);
        }
    }

    @Override
    @Background
    public void getAccessRightsByUser(int userId, ResultListAccessHandler handler, ServiceRqMode mode) {
        simDelay();

        try {
            DatabaseManager.getInstance().getAccessRightsByUser(userId, handler);
        } catch (SQLException e) {
            handler.onServiceError(e);
        }
    }

    @Override
    @Background
    public void getAccessRightsByRelay(int relayId, ResultListAccessHandler handler, ServiceRqMode mode) {
        simDelay();

        try {
            DatabaseManager.getInstance().getAccessRightsByRelay(relayId, handler);
        } catch (SQLException e) {
            handler.onServiceError(e);
        }
    }

    @Override
    @Background
    public void createAccessRight(Access newAccess, ResultVoidHandler handler) {

        // Fixed 3 second pause instead of simDelay. An interrupt only prints the stack trace and
        // the access is still created; a cancel during the pause stores nothing.
        sScanCanceled = false;
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only a cancel that lands after the flag was cleared above stops the write; an earlier
        // cancel is wiped by that reset.
        if (sScanCanceled) {
            handler.onServiceError(new Exception("Scan cancelled"));
            return;
        }

        try {
            DatabaseManager.getInstance().createAccess(newAccess);
        } catch (SQLException e) {
            handler.onServiceError(e);
            return;
        }

        handler.onServiceResult(null);
    }

    @Override
    @Background
    public void deleteAccessRight(Access accessToDel, ResultVoidHandler handler) {
        simDelay();

        try {
            DatabaseManager.getInstance().deleteAccess(accessToDel);
        } catch (SQLException e) {
            handler.onServiceError(e);
            return;
        }

        handler.onServiceResult(null);
    }

    @Override
    public void cancelAccessRightCreation(ResultVoidHandler handler) {
        // Sets the flag and reports success at once, whether or not a createAccessRight call is
        // waiting.
        sScanCanceled = true;
        handler.onServiceResult(null);
    }

    @Override
    @Background
    public void getRelays(ResultListRelayHandler handler, ServiceRqMode mode) {
        simDelay();
        try {
            DatabaseManager.getInstance().getRelays(handler);
        } catch (SQLException e) {
            handler.onServiceError(e);
        }
    }

    @Override
    public void updateFirmware(byte[] firmware, FirmwareResultHandler handler, int deviceId) {
        // The firmware bytes and deviceId are not read; the handler just receives null.
        simDelay();
        handler.onServiceResult(null);
    }


    @Override
    @Background
    public void updateRelay(Relay relay, ResultVoidHandler handler) {
        simDelay();
        try {
            DatabaseManager.getInstance().updateRelay(relay);
        } catch (SQLException e) {
            // Unlike the other database methods, this one also prints the stack trace before
            // reporting the error.
            e.printStackTrace();
            handler.onServiceError(e);
            return;
        }
        handler.onServiceResult(null);
    }

    /**
     * The body is empty, so each call returns at once and adds no wait before the database step.
     */
    private void simDelay() {
    }
}
