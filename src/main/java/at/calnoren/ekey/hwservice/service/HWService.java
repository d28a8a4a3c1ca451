/*
 * Declares every request the app can send to the ekey device. Most requests take a handler that
 * receives the answer through onServiceResult or onServiceError. resetBTConnection, disconnectBT,
 * resetAppData and cancelFirmwareUpdate take none, so their callers get no answer. List reads also
 * take a ServiceRqMode, whose only value, Both, asks for the database answer and then the device
 * answer.
 */
package at.calnoren.ekey.hwservice.service;

import at.calnoren.ekey.data.Access;
import at.calnoren.ekey.data.BtDevice;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.hwservice.handler.FirmwareResultHandler;
import at.calnoren.ekey.hwservice.handler.ResultDeviceHandler;
import at.calnoren.ekey.hwservice.handler.ResultListAccessHandler;
import at.calnoren.ekey.hwservice.handler.ResultListRelayHandler;
import at.calnoren.ekey.hwservice.handler.ResultListUserHandler;
import at.calnoren.ekey.hwservice.handler.ResultUserHandler;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;

/**
 * Requests to the ekey device. Every answer goes to the given handler.
 */
public interface HWService {

    /**
     * Where a list is read from.
     */
    enum ServiceRqMode {
        /** the local database first (onDbResult), then the device (onResult) */
        Both
    }

    /**
     * The handler's answer is the BtDevice that was logged in to.
     */
    void login(String detectedID, ResultDeviceHandler handler);

    void loginSecCode(String detectedID, String securityCode, ResultDeviceHandler handler);

    void resetBTConnection();

    void disconnectBT();

    void updateDimmed(BtDevice dev, ResultVoidHandler handler);

    void resetScanSystem(String appCode, ResultVoidHandler handler);

    void resetAppData();

    void changeAppAndHWCode(String oldAppCode, String newAppCode, ResultVoidHandler handler);

    /**
     * With Both the handler can be called twice, once through onDbResult and once through
     * onResult, each time with a whole list.
     */
    void getUser(ResultListUserHandler handler, ServiceRqMode mode);

    void createUser(User user, ResultUserHandler handler);

    void updateUser(User newUser, ResultVoidHandler handler);

    void deleteUser(int userId, ResultVoidHandler handler);

    void getAccessRightsByUser(int userId, ResultListAccessHandler handler, ServiceRqMode mode);

    void getAccessRightsByRelay(int relayId, ResultListAccessHandler handler, ServiceRqMode mode);

    void createAccessRight(Access newAccess, ResultVoidHandler handler);

    void deleteAccessRight(Access accessToDel, ResultVoidHandler handler);

    void cancelAccessRightCreation(ResultVoidHandler handler);

    void getRelays(ResultListRelayHandler handler, ServiceRqMode mode);

    void updateRelay(Relay relay, ResultVoidHandler handler);

    /**
     * id is the relay's getId(), as the relay list screen sends it.
     */
    void openRelay(int id, ResultVoidHandler handler);

    /**
     * deviceId names the device that the firmware bytes are for.
     */
    void updateFirmware(byte[] firmware, FirmwareResultHandler handler, int deviceId);

    void cancelFirmwareUpdate();
}
